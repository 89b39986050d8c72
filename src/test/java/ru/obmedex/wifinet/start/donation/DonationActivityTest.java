package ru.obmedex.wifinet.start.donation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import ru.obmedex.wifinet.Device;
import ru.obmedex.wifinet.R;

@RunWith(RobolectricTestRunner.class)
public class DonationActivityTest {
    /** A finger taps the view: a non-clickable view takes no tap. */
    static void tap(View view) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 1, 1, 0));
        // The click that follows the up event is posted, so the main looper is run to deliver it.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void buttonOpensBrowserChooserOnceUntilResumed() {
        // The system's chooser activity, which every device has.
        ComponentName chooser = new ComponentName("android", "com.android.internal.app.ChooserActivity");
        // Registering the chooser lets the intent resolve; without it the button takes the toast
        // path.
        IntentFilter filter = new IntentFilter(Intent.ACTION_CHOOSER);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(Device.app().getPackageManager()).addActivityIfNotPresent(chooser);
        shadowOf(Device.app().getPackageManager()).addIntentFilterForActivity(chooser, filter);
        ActivityController<DonationActivity> controller = Robolectric.buildActivity(DonationActivity.class).setup();
        DonationActivity activity = controller.get();
        tap(activity.donationButton);
        Intent started = shadowOf(activity).getNextStartedActivity();
        Intent view = started.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_CHOOSER, started.getAction());
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("https", view.getData().getScheme());
        // A second tap before the screen resumes starts nothing.
        tap(activity.donationButton);
        assertNull(shadowOf(activity).getNextStartedActivity());
        // Resuming the screen lets the button open the chooser again.
        controller.pause().resume();
        tap(activity.donationButton);
        assertEquals(Intent.ACTION_CHOOSER, shadowOf(activity).getNextStartedActivity().getAction());
    }

    @Test
    public void buttonShowsToastWhenNothingOpensLink() {
        DonationActivity activity = Robolectric.buildActivity(DonationActivity.class).setup().get();
        tap(activity.donationButton);
        // No chooser is registered here, so nothing can open the link.
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertEquals(activity.getString(R.string.open_link_error), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void qrTextOpensSheetAndBackClosesIt() {
        DonationActivity activity = Robolectric.buildActivity(DonationActivity.class).setup().get();
        View qr = activity.findViewById(R.id.donation_qr_text_view);
        // a quick double tap
        qr.performClick();
        qr.performClick();
        // The second click of the double tap does not close the sheet.
        assertTrue(activity.qrBottomDialog.mDialog.isShowing());
        activity.qrBottomDialog.mDialog.findViewById(R.id.donation_qr_back).performClick();
        assertFalse(activity.qrBottomDialog.mDialog.isShowing());
        // The sheet can be opened again after Back has closed it.
        qr.performClick();
        assertTrue(activity.qrBottomDialog.mDialog.isShowing());
    }
}
