/*
 * Saves the room name and password whenever the watched text changes, handing both to the start
 * screen's presenter.
 */
package app.start;

import android.text.Editable;
import android.text.TextWatcher;

import ru.obmedex.wifinet.start.mvp.StartActivity;

public class CredentialsWatcher implements TextWatcher {
    public final StartActivity activity;

    public CredentialsWatcher(StartActivity activity) {
        this.activity=activity;
    }
    @Override
    public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
        // Both fields are read on every change, so the saved pair always matches what is on
        // screen; the presenter must be a StartPresenterImpl or the cast throws.
        StartPresenter presenter = activity.presenter;
        String name = activity.roomNameEdit.getText().toString();
        String password = activity.roomPasswordEdit.getText().toString();
        ((StartPresenterImpl) presenter).saveRoomConfig(name, password);
    }

    @Override
    public void afterTextChanged(Editable editable) {

    }
}
