package app.start;

import app.wifi2.WifiConnectionInfo;

/**
 * Holds the last known access point, location and connection info.
 */
public class WifiState {
    public boolean apEnabled, locationEnabled;
    public WifiConnectionInfo info;

    public WifiState(boolean apEnabled, boolean locationEnabled) {
        this.apEnabled = apEnabled;
        this.locationEnabled = locationEnabled;
    }
}
