package ru.obmedex.wifinet.start.donation;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatButton;

import app.donation.DonationFragment;

import ru.obmedex.wifinet.R;

public class DonationActivity extends AppCompatActivity {
    public AppCompatButton donationButton;

    public Intent donationIntent;

    public DonationFragment qrBottomDialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.donation_activity);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setStatusBarColor(getResources().getColor(R.color.colorPrimaryLightPurple));
        }

        String url = "https://donation.example/page";
        // The chooser wrapper makes the system show a browser picker every time, titled with the
        // select_browser string, instead of reusing a default handler.
        donationIntent = Intent.createChooser(new Intent(Intent.ACTION_VIEW, Uri.parse(url)), getResources().getString(R.string.select_browser));

        donationButton = findViewById(R.id.donation_button);
        donationButton.setOnClickListener(v -> {
            // resolveActivity returns null when no installed app can handle the chooser, so the
            // toast replaces startActivity, which would otherwise throw.
            if (donationIntent.resolveActivity(getPackageManager()) != null) {
                // Blocks repeated taps until the activity is resumed again
                donationButton.setClickable(false);
                startActivity(donationIntent);
            } else {
                Toast.makeText(getApplicationContext(), R.string.open_link_error, Toast.LENGTH_SHORT).show();
            }
        });

        // One dialog instance is reused for every tap on the QR text. It is added at once, and only
        // while it is not added already, so a quick second tap adds nothing.
        qrBottomDialog = new DonationFragment();
        findViewById(R.id.donation_qr_text_view).setOnClickListener(v -> {
            if (!qrBottomDialog.isAdded()) qrBottomDialog.showNow(getSupportFragmentManager(), "qr_bottom_dialog");
        });
    }


    @Override
    public void onResume() {
        super.onResume();
        // The button is re-enabled here because returning from the browser resumes this activity,
        // undoing the block set on tap.
        if (!donationButton.isClickable()) {
            donationButton.setClickable(true);
        }
    }
}
