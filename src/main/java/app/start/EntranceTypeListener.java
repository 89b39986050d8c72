/*
 * Stores the chosen entrance type in settings and shows the password field, its label and its
 * visibility toggle only for types that need a password.
 */
package app.start;

import android.view.View;
import android.widget.AdapterView;

import ru.obmedex.wifinet.start.mvp.StartActivity;

public class EntranceTypeListener implements AdapterView.OnItemSelectedListener {
    public final StartActivity activity;

    public EntranceTypeListener(StartActivity activity) {
        this.activity = activity;
    }
    @Override
    public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
        // Entrance types are stored as spinner position + 101
        ((StartPresenterImpl) activity.presenter).settings.edit().putInt("ENTRANCE_TYPE", position + 101).commit();
        // Spinner positions 0 and 1 (types 101 and 102) hide all three password views; position 2
        // stores 103, the type whose saved password attachView puts back in the field.
        activity.roomPasswordEdit.setVisibility(position != 0 && position != 1 ? View.VISIBLE : View.GONE);
        activity.passwordVisibilityView.setVisibility(position != 0 && position != 1 ? View.VISIBLE : View.GONE);
        activity.roomPasswordLabel.setVisibility(position != 0 && position != 1 ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onNothingSelected(AdapterView<?> adapterView) {

    }
}
