package ru.obmedex.wifinet.start.mvp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.ImageButton;
import android.widget.Toolbar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowWifiInfo;

import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.atomic.AtomicBoolean;

import app.share.AppSettings;
import ru.obmedex.wifinet.Device;
import ru.obmedex.wifinet.R;
import ru.obmedex.wifinet.console.ConsoleActivity;
import ru.obmedex.wifinet.room.server.back.ServerService;
import ru.obmedex.wifinet.start.donation.DonationActivity;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = Device.Hotspot.class)
public class StartActivityTest {

    /** Wi-Fi turns on or off: the state and its sticky broadcast, as the system keeps them. */
    static void wifi(boolean on) {
        ((WifiManager) Device.app().getSystemService(Context.WIFI_SERVICE)).setWifiEnabled(on);
        // The broadcast is sticky, so a screen created later receives the current state when it
        // registers.
        Device.app().sendStickyBroadcast(new Intent(WifiManager.WIFI_STATE_CHANGED_ACTION).putExtra(
                WifiManager.EXTRA_WIFI_STATE, on ? WifiManager.WIFI_STATE_ENABLED : WifiManager.WIFI_STATE_DISABLED));
        Device.pass(400);
    }

    static void hotspot(boolean on) {
        // The Device.Hotspot shadow reports this state, and the sticky broadcast carries the same
        // value.
        Device.Hotspot.apState = on ? 13 : 11;
        Device.app().sendStickyBroadcast(new Intent("android.net.wifi.WIFI_AP_STATE_CHANGED")
                .putExtra("wifi_state", Device.Hotspot.apState));
        Device.pass(400);
    }

    /** The Wi-Fi's connection changes: the connection info and the supplicant broadcast. */
    static void supplicant(String bssid, SupplicantState state, int error) {
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID("Дача");
        shadowOf(info).setBSSID(bssid);
        // The network id shows in the panel as ": 7".
        shadowOf(info).setNetworkId(7);
        shadowOf((WifiManager) Device.app().getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(info);
        Device.app().sendBroadcast(new Intent(WifiManager.SUPPLICANT_STATE_CHANGED_ACTION)
                .putExtra(WifiManager.EXTRA_NEW_STATE, (android.os.Parcelable) state)
                .putExtra(WifiManager.EXTRA_SUPPLICANT_ERROR, error));
        Device.pass(400);
    }

    /** The device with Wi-Fi and hotspot as given, and the app launched on it. */
    static StartActivity start(boolean wifi, boolean hotspot) {
        // Wi-Fi and hotspot are set before the screen is built, so it starts from their sticky
        // state.
        wifi(wifi);
        hotspot(hotspot);
        StartActivity activity = Robolectric.buildActivity(StartActivity.class).setup().get();
        Device.pass(100);
        return activity;
    }

    static boolean shown(StartActivity activity, int id) {
        return activity.findViewById(id).isShown();
    }

    static boolean atEdge(StartActivity activity, View fab) {
        // A button counts as at the edge when its right side is past three quarters of the root's
        // width; with a root 1080 wide, that means right > 810.
        return fab.isShown() && fab.getRight() > activity.fragmentRoot.getWidth() * 3 / 4;
    }

    static int announced() {
        // This counts every such broadcast since the app began, so tests compare it with a count
        // taken beforehand.
        return (int) shadowOf(Device.app()).getBroadcastIntents().stream().filter(intent ->
                ServerService.class.getName().equals(intent.getAction())
                        && intent.getIntExtra("action_extra", 0) == 743534).count();
    }

    @Test
    public void showsStoredRoomName() {
        Context context = RuntimeEnvironment.getApplication();
        context.getSharedPreferences("preferences", Context.MODE_PRIVATE).edit()
                .putString("ROOM_NAME", "Кухня").commit();
        StartActivity activity = Robolectric.buildActivity(StartActivity.class).setup().get();
        assertEquals("Кухня", activity.roomNameEdit.getText().toString());
    }

    @Test
    public void screenFollowsWifiAndHotspot() {
        // Location is granted so that Wi-Fi on does not bring up the location warning.
        Device.grant(Manifest.permission.ACCESS_COARSE_LOCATION);
        StartActivity activity = start(false, false);
        assertTrue(shown(activity, R.id.logo));
        // After 1600 ms more the logo view is removed, not just hidden.
        Device.pass(1600);
        assertNull(activity.findViewById(R.id.logo));
        assertTrue(activity.wifiFab.isShown() && activity.apFab.isShown() && !atEdge(activity, activity.wifiFab));
        assertFalse(shown(activity, R.id.start_wifi_fragment_root) || shown(activity, R.id.start_ap_fragment_root));
        wifi(true);
        assertTrue(shown(activity, R.id.start_wifi_fragment_root) && !activity.wifiFab.isShown());
        assertTrue(atEdge(activity, activity.apFab));
        wifi(false);
        hotspot(true);
        assertFalse(shown(activity, R.id.start_wifi_fragment_root) || activity.apFab.isShown());
        assertTrue(shown(activity, R.id.start_ap_fragment_root) && atEdge(activity, activity.wifiFab));
        hotspot(false);
        assertFalse(shown(activity, R.id.start_ap_fragment_root) || atEdge(activity, activity.wifiFab));
        assertTrue(activity.wifiFab.isShown() && activity.apFab.isShown());
    }

    @Test
    public void asksForLocationUntilGranted() {
        StartActivity activity = start(true, false);
        // The location request uses request code 0, which the result below answers.
        assertEquals(0, shadowOf(activity).getLastRequestedPermission().requestCode);
        assertTrue(shown(activity, R.id.start_wifi_location_warning) && activity.mainActionFab.isShown());
        assertEquals(R.drawable.ic_permission_key_mask, shadowOf(activity.mainActionFab.getDrawable()).getCreatedFromResId());
        Device.grant(Manifest.permission.ACCESS_COARSE_LOCATION);
        activity.onRequestPermissionsResult(0, new String[]{Manifest.permission.ACCESS_COARSE_LOCATION},
                new int[]{PackageManager.PERMISSION_GRANTED});
        assertFalse(shown(activity, R.id.start_wifi_location_warning));
        assertEquals(R.drawable.ic_opened_door_mask, shadowOf(activity.mainActionFab.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void connectionPanelShowsTheNetwork() {
        Device.joinHotspot();
        StartActivity activity = start(true, false);
        assertFalse(shown(activity, R.id.start_wifi_connection_info) || activity.mainActionFab.isShown());
        supplicant("02:00:00:00:00:01", SupplicantState.COMPLETED, -1);
        String text = activity.connectionInfoView.getText().toString();
        assertTrue(text, shown(activity, R.id.start_wifi_connection_info) && text.contains("Дача")
                && text.contains("COMPLETED") && text.contains("02:00:00:00:00:01")
                && text.contains(": 7") && text.contains("IP: 192.168.43.1"));
        assertTrue(activity.mainActionFab.isShown());
        supplicant("02:00:00:00:00:01", SupplicantState.DISCONNECTED, WifiManager.ERROR_AUTHENTICATING);
        assertTrue(activity.connectionInfoView.getText().toString().contains("INVALID"));
        supplicant("00:00:00:00:00:00", SupplicantState.DISCONNECTED, -1);
        assertFalse(shown(activity, R.id.start_wifi_connection_info) || activity.mainActionFab.isShown());
    }

    @Test
    public void leavingJustAfterTheNetworkIsJoined() {
        Device.joinHotspot();
        wifi(true);
        ActivityController<StartActivity> screen = Robolectric.buildActivity(StartActivity.class).setup();
        Device.pass(100);
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setBSSID("02:00:00:00:00:01");
        shadowOf((WifiManager) Device.app().getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(info);
        Device.app().sendBroadcast(new Intent(WifiManager.SUPPLICANT_STATE_CHANGED_ACTION)
                .putExtra(WifiManager.EXTRA_NEW_STATE, (android.os.Parcelable) SupplicantState.COMPLETED));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shown(screen.get(), R.id.start_wifi_connection_info));
        // The screen is destroyed while its task from the join is still pending.
        screen.pause().stop().destroy();
        // a task posted well after the screen's 250 ms one
        AtomicBoolean later = new AtomicBoolean();
        Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                new Handler(Looper.getMainLooper()).post(() -> later.set(true));
                timer.cancel();
            }
        }, 500);
        // By the time the later task has run, the screen's earlier task has run too, after
        // destroy.
        Device.waitFor("the later task", later::get);
    }

    @Test
    public void roomSettingsAreSavedAndAnnounced() {
        StartActivity activity = start(false, true);
        AppSettings settings = new AppSettings(activity);
        View set = activity.findViewById(R.id.start_ap_room_name_set_fab);
        assertFalse(set.isShown());
        // The spaces around the name are trimmed when it is saved.
        activity.roomNameEdit.setText(" Кухня ");
        assertTrue(set.isShown());
        int before = announced();
        set.performClick();
        assertEquals("Кухня", settings.getRoomName());
        assertEquals("Кухня", activity.roomNameEdit.getText().toString());
        assertFalse(set.isShown());
        assertEquals(before + 1, announced());
        // An empty name falls back to a default that ends with the device model.
        activity.roomNameEdit.setText("");
        // The password is saved as it is typed, with no set button.
        activity.roomPasswordEdit.append("7");
        assertEquals("7", settings.prefs.getString("ROOM_PASSWORD", null));
        assertTrue(settings.getRoomName().endsWith(Build.MODEL));
        assertEquals(settings.getRoomName(), activity.roomNameEdit.getText().toString());
        // These edits send one more announcement.
        assertEquals(before + 2, announced());
        // A name of only spaces is treated like an empty one.
        activity.roomNameEdit.setText("   ");
        set.performClick();
        assertTrue(settings.getRoomName().endsWith(Build.MODEL));
    }

    @Test
    public void passwordRowShowsOnlyForEntranceByPassword() {
        // ENTRANCE_TYPE 103 selects spinner position 2, which shows the password row; position 1
        // stores 102 and hides it.
        Device.app().getSharedPreferences("preferences", Context.MODE_PRIVATE).edit()
                .putInt("ENTRANCE_TYPE", 103).putString("ROOM_PASSWORD", "секрет").commit();
        StartActivity activity = start(false, true);
        assertEquals(2, activity.signInTypeSpinner.getSelectedItemPosition());
        assertEquals("секрет", activity.roomPasswordEdit.getText().toString());
        assertTrue(activity.roomPasswordLabel.isShown() && activity.passwordVisibilityView.isShown());
        // Toggling visibility keeps the cursor at 3 in both directions.
        activity.roomPasswordEdit.setSelection(3);
        activity.passwordVisibilityView.performClick();
        assertNull(activity.roomPasswordEdit.getTransformationMethod());
        assertEquals(3, activity.roomPasswordEdit.getSelectionEnd());
        activity.passwordVisibilityView.performClick();
        assertTrue(activity.roomPasswordEdit.getTransformationMethod() instanceof PasswordTransformationMethod);
        assertEquals(3, activity.roomPasswordEdit.getSelectionEnd());
        activity.signInTypeSpinner.setSelection(1);
        Device.pass(100);
        assertEquals(102, new AppSettings(activity).getEntranceType());
        assertFalse(activity.roomPasswordLabel.isShown() || activity.roomPasswordEdit.isShown()
                || activity.passwordVisibilityView.isShown());
    }

    @Test
    public void barSweepsWhileMainButtonShows() {
        StartActivity activity = start(false, false);
        Drawable plain = activity.bottomAppBar.getBackground();
        hotspot(true);
        assertTrue(activity.mainActionFab.isShown());
        // While the main button shows, the bar's background is the animator, and its offset keeps
        // moving.
        assertSame(activity.colorAnimator, activity.bottomAppBar.getBackground());
        float offset = activity.colorAnimator.offset;
        Device.pass(100);
        assertNotEquals(offset, activity.colorAnimator.offset, 0f);
        hotspot(false);
        assertFalse(activity.mainActionFab.isShown());
        // When the main button hides, the bar gets back the very drawable it had before.
        assertSame(plain, activity.bottomAppBar.getBackground());
    }

    @Test
    public void bottomBarOpensDonationAndSelection() {
        Device.app().getSharedPreferences("preferences", Context.MODE_PRIVATE).edit().putString("USERNAME", "Аня").commit();
        StartActivity activity = start(false, false);
        activity.bottomAppBar.getMenu().performIdentifierAction(R.id.start_bottom_donation, 0);
        assertEquals(DonationActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        for (int i = 0; i < activity.bottomAppBar.getChildCount(); i++) {
            if (activity.bottomAppBar.getChildAt(i) instanceof ImageButton) activity.bottomAppBar.getChildAt(i).performClick();
        }
        assertTrue(activity.controller.mDialog.isShowing());
        // The sheet's title includes the stored user name.
        assertEquals("Файлы Аня", ((Toolbar) activity.controller.mDialog.findViewById(R.id.free_objects_toolbar)).getTitle().toString());
    }

    @Test
    public void fiveTapsOnConnectionPanelOpenConsole() {
        Device.joinHotspot();
        StartActivity activity = start(true, false);
        supplicant("02:00:00:00:00:01", SupplicantState.COMPLETED, -1);
        // Four taps are not enough; the fifth opens the console.
        for (int i = 0; i < 4; i++) activity.connectionInfoView.performClick();
        assertNull(shadowOf(activity).peekNextStartedActivity());
        activity.connectionInfoView.performClick();
        assertEquals(ConsoleActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
