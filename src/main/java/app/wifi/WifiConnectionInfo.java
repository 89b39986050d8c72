/*
 * Holds one Wi-Fi connection snapshot, with placeholder defaults when built empty or from missing
 * WifiInfo values.
 */
package app.wifi;

import android.net.wifi.SupplicantState;
import android.net.wifi.WifiInfo;

public class WifiConnectionInfo {
    public String ssid = "<unknown ssid>", bssid = "00:00:00:00:00:00";
    public SupplicantState state;
    public int networkId = -1;
    public String ip;

    public WifiConnectionInfo() {
    }

    /**
     * This constructor never sets state or ip; callers fill those in.
     */
    public WifiConnectionInfo(WifiInfo info) {
        // The SSID comes wrapped in quotes, unless it is unknown or given as hex
        ssid = info.getSSID() != null ? info.getSSID().startsWith("\"") && info.getSSID().endsWith("\"") ? info.getSSID().substring(1, info.getSSID().length() - 1) : info.getSSID() : "unknown_ssid";
        bssid = info.getBSSID() != null ? info.getBSSID() : "00:00:00:00:00:00";
        networkId = info.getNetworkId();
    }
}
