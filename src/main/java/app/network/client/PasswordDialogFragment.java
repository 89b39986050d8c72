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
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import ru.obmedex.wifinet.R;
import ru.obmedex.wifinet.room.client.ClientService;
import ru.obmedex.wifinet.start.mvp.StartActivity$Callback$PasswordListener;

public class PasswordDialogFragment extends b.l.a.c_2 {

    public TextView networkNameView;
    public EditText passwordField;
    public View visibilityButton;
    public Button saveButton;
    public Button cancelButton;

    public Listener listener;
    public boolean isViewCreated = false;

    @Override
    public View B(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        GradientDrawable bg = new GradientDrawable();
        TypedArray a = k().obtainStyledAttributes(new TypedValue().data, new int[] { R.attr.dialogBackground });
        int color = a.getColor(0, Color.WHITE);
        a.recycle();
        bg.setColor(color);
        bg.setCornerRadius(q().getDimensionPixelSize(R.dimen.big_margin));
        if (this.d0 != null && this.d0.getWindow() != null) {
            this.d0.getWindow().requestFeature(1);
            this.d0.getWindow().setBackgroundDrawable(bg);
        }

        View v = inflater.inflate(R.layout.password_dialog_fragment, container, false);

        networkNameView = v.findViewById(R.id.password_network_name_text_view);
        passwordField = v.findViewById(R.id.password_edit_text);

        if (this.g_3 != null) {
            networkNameView.setText(this.g_3.getString("text"));
            passwordField.setHint(this.g_3.getString("editTextHint"));
        }

        visibilityButton = v.findViewById(R.id.password_visibility);
        visibilityButton.setOnClickListener((View view) -> {
            int pos = passwordField.getSelectionEnd();
            if(passwordField.getTransformationMethod() == null) {
                passwordField.setTransformationMethod(PasswordTransformationMethod.getInstance());
                visibilityButton.setBackground(q().getDrawable(R.drawable.ic_visibility_off));
            } else {
                passwordField.setTransformationMethod(null);
                visibilityButton.setBackground(q().getDrawable(R.drawable.ic_visibility));
            }
            passwordField.setSelection(pos);
        });

        saveButton = v.findViewById(R.id.password_button_save);
        saveButton.setOnClickListener(this::onSaveClick);

        cancelButton = v.findViewById(R.id.password_button_cancel);
        cancelButton.setOnClickListener((View view) -> {
            if (listener != null) {
                ((StartActivity$Callback$PasswordListener) listener).onFinish();
                Y();
            }
        });

        isViewCreated = true;
        return v;
    }

    public void onSaveClick(View view) {
        if (listener != null) {
            String password = passwordField.getText().toString();
            StartActivity$Callback$PasswordListener passwordListener = (StartActivity$Callback$PasswordListener) listener;
            // Hand the entered password over to the client service
            Intent intent = new Intent(ClientService.class.getName());
            intent.putExtra("action_extra", 4631344);
            intent.putExtra("password", password);
            passwordListener.this$1.this$0.sendBroadcast(intent);
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        if (!e0) Z(true, true);
        isViewCreated = false;
        if (listener != null)
            ((StartActivity$Callback$PasswordListener) listener).onFinish();
    }

    public static PasswordDialogFragment newInstance(String header, String description) {

        Bundle args = new Bundle();

        args.putString("text", header);
        args.putString("editTextHint", description);

        PasswordDialogFragment fragment = new PasswordDialogFragment();
        fragment.T(args);
        return fragment;
    }

    public interface Listener {
    }
}
