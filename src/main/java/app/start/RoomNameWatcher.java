package app.start;

import android.text.Editable;
import android.text.TextWatcher;

import ru.obmedex.wifinet.R;
import ru.obmedex.wifinet.start.mvp.StartActivity;

/**
 * Shows the room name set button only while the edit text differs from the stored room name.
 */
public class RoomNameWatcher implements TextWatcher {
    public final StartActivity activity;

    public RoomNameWatcher(StartActivity activity) {
        this.activity=activity;
    }
    @Override
    public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence charSequence, int start, int before, int count) {

        StartPresenter presenter = activity.presenter;
        // Reads the field itself rather than charSequence, so both hold the same text here.
        String name = activity.roomNameEdit.getText().toString();

        // Comparison is exact: a trailing space makes the names differ and shows the button.
        if (((StartPresenterImpl) presenter).settings.getRoomName().equals(name)) {
            ((StartPresenterImpl) presenter).view.hideFab(R.id.start_ap_room_name_set_fab);
        } else {
            ((StartPresenterImpl) presenter).view.showFab(R.id.start_ap_room_name_set_fab);
        }
    }

    @Override
    public void afterTextChanged(Editable editable) {

    }
}
