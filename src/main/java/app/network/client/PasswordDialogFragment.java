package app.network.client;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.text.method.PasswordTransformationMethod;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import ru.obmedex.wifinet.R;
import ru.obmedex.wifinet.room.client.ClientService;

/**
 * Asks for a network password and hands it to ClientService by broadcast. The header and hint come
 * from the newInstance arguments.
 */
public class PasswordDialogFragment extends DialogFragment {

    public TextView networkNameView;
    public EditText passwordField;
    public View visibilityButton;
    public Button saveButton;
    public Button cancelButton;

    public Listener listener;
    public boolean isViewCreated = false;

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        GradientDrawable bg = new GradientDrawable();
        // The background color comes from the theme's dialogBackground attribute, falling back to
        // white, and the TypedArray is recycled right after reading.
        TypedArray a = getContext().obtainStyledAttributes(new TypedValue().data, new int[] { R.attr.dialogBackground });
        int color = a.getColor(0, Color.WHITE);
        a.recycle();
        bg.setColor(color);
        bg.setCornerRadius(getResources().getDimensionPixelSize(R.dimen.big_margin));
        if (this.mDialog != null && this.mDialog.getWindow() != null) {
            // requestFeature must be called before the dialog's content is set, which is why it
            // runs here before the view is returned.
            this.mDialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
            this.mDialog.getWindow().setBackgroundDrawable(bg);
        }

        View v = inflater.inflate(R.layout.password_dialog_fragment, container, false);

        networkNameView = v.findViewById(R.id.password_network_name_text_view);
        passwordField = v.findViewById(R.id.password_edit_text);

        if (this.mArguments != null) {
            networkNameView.setText(this.mArguments.getString("text"));
            passwordField.setHint(this.mArguments.getString("editTextHint"));
        }

        visibilityButton = v.findViewById(R.id.password_visibility);
        visibilityButton.setOnClickListener((View view) -> {
            // The cursor position is kept across the visibility switch.
            int pos = passwordField.getSelectionEnd();
            // No transformation means the password is shown; tapping hides it, and the reverse.
            if(passwordField.getTransformationMethod() == null) {
                passwordField.setTransformationMethod(PasswordTransformationMethod.getInstance());
                visibilityButton.setBackground(getResources().getDrawable(R.drawable.ic_visibility_off));
            } else {
                passwordField.setTransformationMethod(null);
                visibilityButton.setBackground(getResources().getDrawable(R.drawable.ic_visibility));
            }
            passwordField.setSelection(pos);
        });

        saveButton = v.findViewById(R.id.password_button_save);
        saveButton.setOnClickListener(this::onSaveClick);

        cancelButton = v.findViewById(R.id.password_button_cancel);
        cancelButton.setOnClickListener((View view) -> {
            // Without a listener, the cancel button does nothing.
            if (listener != null) {
                listener.onFinish();
                dismiss();
            }
        });

        isViewCreated = true;
        return v;
    }

    public void onSaveClick(View view) {
        // Saving only sends the broadcast and leaves the dialog open. Nothing is sent without a
        // listener.
        if (listener != null) {
            String password = passwordField.getText().toString();
            // Hand the entered password over to the client service
            Intent intent = new Intent(ClientService.class.getName());
            // setPackage keeps the broadcast inside this app.
            intent.setPackage(getActivity().getPackageName());
            intent.putExtra("action_extra", 4631344);
            intent.putExtra("password", password);
            getActivity().sendBroadcast(intent);
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // onFinish runs on every dismissal, so after the cancel button it is called a second time.
        if (!mViewDestroyed) dismissInternal(true, true);
        isViewCreated = false;
        if (listener != null)
            listener.onFinish();
    }

    public static PasswordDialogFragment newInstance(String header, String description) {

        Bundle args = new Bundle();

        args.putString("text", header);
        args.putString("editTextHint", description);

        PasswordDialogFragment fragment = new PasswordDialogFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Told when the dialog is cancelled or closed.
     */
    public interface Listener {
        void onFinish();
    }
}
