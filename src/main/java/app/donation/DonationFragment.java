package app.donation;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.AppCompatButton;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

import ru.obmedex.wifinet.R;

/**
 * Back button on the QR donation screen calls dismiss(); the view is inflated with attachToRoot
 * false so the caller attaches it.
 */
public class DonationFragment extends BottomSheetDialogFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.donation_qr, container, false);
        AppCompatButton backButton = view.findViewById(R.id.donation_qr_back);
        backButton.setOnClickListener(clicked -> dismiss());
        return view;
    }
}
