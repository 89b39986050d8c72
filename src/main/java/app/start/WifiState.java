package app.start;

import app.wifi.WifiConnectionInfo;

/**
 * Holds whether Wi-fi and the access point are on, and the last known connection info.
 */
public class WifiState {
    public boolean wifiEnabled, apEnabled;
    public WifiConnectionInfo info;

    public WifiState(boolean wifiEnabled, boolean apEnabled) {
        this.wifiEnabled = wifiEnabled;
        this.apEnabled = apEnabled;
    }
}
