package ru.obmedex.wifinet;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.ActivityManager;
import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.DhcpInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;
import org.robolectric.shadows.ShadowWifiManager;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * The system's part in the tests: permissions, Wi-Fi state and DHCP gateway, the running-services
 * list, services built from the intents that startService recorded, and time passing while the
 * sockets work.
 */
public final class Device {
    /** The hotspot address of wlan0 in the test JVM's network namespace (src/test/wlan/bin/java). */
    public static final int GATEWAY = 1 << 24 | 43 << 16 | 168 << 8 | 192;

    private Device() {
    }

    /** The hotspot state for WifiManager.getWifiApState (11 off, 13 on), which Robolectric lacks. */
    @Implements(WifiManager.class)
    public static class Hotspot extends ShadowWifiManager {
        /**
         * Static, so the state is shared by every WifiManager shadow; off() puts it back between
         * tests.
         */
        public static int apState = 11;

        @Implementation
        protected int getWifiApState() {
            return apState;
        }

        /**
         * Robolectric calls this between tests, so one test's hotspot state does not leak into the
         * next.
         */
        @Resetter
        public static void off() {
            apState = 11;
        }
    }

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    public static void grant(String... permissions) {
        shadowOf(app()).grantPermissions(permissions);
    }

    /** Wi-Fi on, joined to the hotspot: the gateway is the host. */
    public static void joinHotspot() {
        WifiManager wifi = (WifiManager) app().getSystemService(Context.WIFI_SERVICE);
        wifi.setWifiEnabled(true);
        DhcpInfo dhcp = new DhcpInfo();
        dhcp.gateway = GATEWAY;
        shadowOf(wifi).setDhcpInfo(dhcp);
        grant(Manifest.permission.ACCESS_COARSE_LOCATION);
    }

    /** Starts the service the app asked for last, as the system would, and lists it as running. */
    public static <T extends Service> T startRequested(Class<T> type) {
        // Takes the next recorded start off the list, so two calls check two separate starts in
        // order.
        Intent intent = shadowOf(app()).getNextStartedService();
        assertTrue("no start of " + type.getSimpleName(), intent != null
                && type.getName().equals(intent.getComponent().getClassName()));
        return start(type, intent);
    }

    public static <T extends Service> T start(Class<T> type, Intent intent) {
        // Flags 0 and start id 1, as for a first start.
        ServiceController<T> controller = Robolectric.buildService(type, intent).create().startCommand(0, 1);
        ActivityManager manager = (ActivityManager) app().getSystemService(Context.ACTIVITY_SERVICE);
        // Earlier entries are kept, so each start adds one more; starting the same type twice
        // lists it twice. 99 is the most entries read back.
        List<ActivityManager.RunningServiceInfo> running = new ArrayList<>(manager.getRunningServices(99));
        ActivityManager.RunningServiceInfo info = new ActivityManager.RunningServiceInfo();
        info.service = new ComponentName(app(), type);
        running.add(info);
        shadowOf(manager).setServices(running);
        return controller.get();
    }

    /** Runs the main looper while other threads work, until the condition holds (60 s at most). */
    public static void waitFor(String what, BooleanSupplier condition) {
        // The deadline is on the wall clock, since the other threads run in real time.
        long end = System.currentTimeMillis() + 60_000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
            // Small 20 ms steps keep the looper clock close to real time.
            pass(20);
        }
    }

    /** Lets the given time pass on both the real and the looper's clock. */
    public static void pass(long millis) {
        try {
            // Sleep first so socket threads get the real time, then advance the paused looper by
            // the same amount so its clock keeps pace.
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            // An interrupt becomes a test failure.
            throw new AssertionError(e);
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }
}
