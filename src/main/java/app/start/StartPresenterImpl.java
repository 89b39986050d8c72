/*
 * Drives the start screen from stored settings and Wi-Fi events: attachView fills the room fields
 * and resets the Wi-Fi area, saveRoomConfig stores the room name and password and notifies the
 * server service, setLocationGranted swaps between the permission warning and the open button, and
 * onWifiStateChanged updates buttons, status text and connection details. Each method that touches
 * the view casts it to StartActivity, so the attached view must be one. A view must be attached
 * before these methods run, since each dereferences it.
 */
package app.start;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.net.wifi.SupplicantState;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.widget.TextView;

import app.share.AppSettings;
import app.wifi.WifiConnectionInfo;

import java.util.Timer;
import java.util.TimerTask;

import ru.obmedex.wifinet.R;
import ru.obmedex.wifinet.room.server.back.ServerService;
import ru.obmedex.wifinet.start.mvp.StartActivity;

public class StartPresenterImpl implements StartPresenter {
    /**
     * Shared with the listeners, which write to it through edit().
     */
    public AppSettings settings;

    /**
     * Its info field stays null until the first onWifiStateChanged call.
     */
    public WifiState state;

    /**
     * Null until attachView; the delayed task in onWifiStateChanged checks it again before use.
     */
    public StartView view;

    public StartPresenterImpl(AppSettings settings, boolean wifiEnabled, boolean apEnabled) {
        this.state = new WifiState(wifiEnabled, apEnabled);
        this.settings = settings;
    }

    /**
     * An empty name, or one of only spaces, falls back to the device name.
     */
    public void saveRoomConfig(String roomName, String password) {
        String name;
        // Example: "  Den  " trims to "Den"; "   " trims to empty and takes the device-name
        // branch.
        if (roomName.trim().length() > 0) {
            name = roomName.trim();
        } else {
            // Example: MANUFACTURER "Google" and MODEL "Pixel 7" give "Google Pixel 7"; a MODEL
            // that already starts with the maker is used alone.
            if (Build.MODEL.startsWith(Build.MANUFACTURER)) {
                name = Build.MODEL;
            } else {
                name = Build.MANUFACTURER + " " + Build.MODEL;
            }
        }
        // Each commit writes synchronously, so both values are stored before the broadcast goes
        // out.
        settings.edit().putString("ROOM_NAME", name).commit();
        settings.edit().putString("ROOM_PASSWORD", password).commit();
        view.setTextById(R.id.start_ap_room_name_edit_text, settings.getRoomName());

        // Notify the server service about the changed room settings
        Activity activity = (StartActivity) view;
        // The action is the server service's class name, and setPackage limits delivery to
        // receivers in this app.
        Intent intent = new Intent(ServerService.class.getName());
        intent.setPackage(activity.getPackageName());
        intent.putExtra("action_extra", 743534);
        activity.sendBroadcast(intent);
    }

    /**
     * With permission the open button and the wifi status text show and supplicant events start;
     * without them the warning and the main button with the key icon show.
     */
    public void setLocationGranted(boolean isLocationPermissionGranted) {
        if (isLocationPermissionGranted) {
            view.hideView(R.id.start_wifi_location_warning);
            view.setMainActionIcon(R.drawable.ic_opened_door_mask);
            view.showFab(R.id.start_wifi_open_fab);
            view.showView(R.id.start_wifi_open_textview);
            view.registerSupplicantReceiver();
        }
        else {
            view.showFab(R.id.general_start_main_action_fab);
            ((StartActivity) view).enableColorAnimation();
            view.showView(R.id.start_wifi_location_warning);
            view.setMainActionIcon(R.drawable.ic_permission_key_mask);
            view.hideFab(R.id.start_wifi_open_fab);
            view.hideView(R.id.start_wifi_open_textview);
        }
    }



    public void onWifiStateChanged(WifiConnectionInfo connectionInfo) {
        // Stored first, so the BSSID check below and the details text read this call's info.
        state.info = connectionInfo;

        int textId;
        // Only a DISCONNECTED state hides the main action button and stops the color animation.
        if (connectionInfo.state == SupplicantState.DISCONNECTED) {
            view.hideFab(R.id.general_start_main_action_fab);
            ((StartActivity) view).colorAnimator.enabled = false;
            textId = R.string.connect_to_network;
        } else {
            textId = R.string.select_another_network;
        }
        ((TextView) ((StartActivity) view).findViewById(R.id.start_wifi_open_textview)).setText(textId);

        // The all-zero BSSID is the default of WifiConnectionInfo, so info built without a
        // WifiInfo, such as the one attachView passes, always takes the else branch.
        if (!state.info.bssid.equals("00:00:00:00:00:00")) {

            // Any non-DISCONNECTED state with a real BSSID shows details, but only COMPLETED shows
            // the main button and schedules the delayed open button.
            if (connectionInfo.state == SupplicantState.COMPLETED) {
                view.showFab(R.id.general_start_main_action_fab);
                ((StartActivity) view).enableColorAnimation();

                // After 250 ms the open button and the status text show, unless the view has
                // been detached by then; the UI change is posted to the main looper because Timer
                // runs on its own thread, which ends after this one task.
                Timer timer = new Timer();
                timer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        // Cancelling inside run lets the timer's thread end after this single
                        // task.
                        timer.cancel();
                        new Handler(Looper.getMainLooper()).post(() -> {
                            if (view == null) return;
                            view.showFab(R.id.start_wifi_open_fab);
                            view.showView(R.id.start_wifi_open_textview);
                        });
                    }
                }, 250L);
            }

            view.showView(R.id.start_wifi_connection_info);
            WifiConnectionInfo info = state.info;
            StartActivity activity = (StartActivity) view;
            TextView infoView = activity.connectionInfoView;
            Resources resources = activity.getResources();
            // Example output is four labelled lines, such as name: Home, state: COMPLETED, the
            // BSSID, network id, then "IP: " followed by info.ip.
            infoView.setText(resources.getString(R.string.wifi_name) + ": " + info.ssid + "\n"
                    + resources.getString(R.string.state) + ": " + info.state + "\n"
                    + resources.getString(R.string.mac_address) + ": " + info.bssid + "\n"
                    + resources.getString(R.string.network_id) + ": " + info.networkId + "\nIP: " + info.ip);
        } else {
            // Text is cleared before hiding so old details do not reappear when the view is next
            // shown.
            view.setTextById(R.id.start_wifi_connection_info, "");
            view.hideView(R.id.start_wifi_connection_info);
        }
    }

    /**
     * Passing null only clears the field, which stops the pending delayed task from touching the
     * view.
     */
    public void attachView(StartView view) {
        this.view = view;
        if (view != null) {
            view.setTextById(R.id.start_ap_room_name_edit_text, settings.getRoomName());
            // Spinner positions are entrance types shifted by 101
            ((StartActivity) this.view).signInTypeSpinner.setSelection(settings.getEntranceType() - 101);
            // 103 matches spinner position 2, the only type whose stored password is put back;
            // other types get an empty field.
            if (settings.getEntranceType() == 103) {
                this.view.setTextById(R.id.start_ap_room_password_edit_text,
                        settings.prefs.getString("ROOM_PASSWORD", ""));
            } else {
                this.view.setTextById(R.id.start_ap_room_password_edit_text, "");
            }

            // This synthetic info keeps the zero BSSID, so onWifiStateChanged hides the main
            // button, shows the connect text and hides the connection details.
            WifiConnectionInfo info = new WifiConnectionInfo();
            info.state = SupplicantState.DISCONNECTED;
            onWifiStateChanged(info);
        }
    }
}
