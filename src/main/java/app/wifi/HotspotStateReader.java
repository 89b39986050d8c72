/*
 * Reads the Wi-Fi hotspot state by calling WifiManager's getWifiApState method through reflection,
 * and counts the hotspot as active when the state is enabled or disabling.
 */
package app.wifi;

import android.net.wifi.WifiManager;
import android.util.Log;

import java.lang.reflect.Method;

public class HotspotStateReader {
    public final WifiManager wifiManager;

    public HotspotStateReader(WifiManager wifiManager) {
        this.wifiManager = wifiManager;
    }

    public final int getWifiApState() {
        try {
            // Every call repeats the reflective lookup, and isHotspotActive makes it up to twice.
            Method method = wifiManager.getClass().getMethod("getWifiApState");

            return (int) method.invoke(wifiManager);
        } catch (Exception e) {
            Log.e(HotspotStateReader.class.toString(), "", e);
            // access point state "failed"
            return 14;
        }
    }

    public boolean isHotspotActive() {
        // 13: access point enabled, 10: access point disabling
        return getWifiApState() == 13 || getWifiApState() == 10;
    }
}
