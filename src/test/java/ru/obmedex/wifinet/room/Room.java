package ru.obmedex.wifinet.room;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Parcelable;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.After;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowWifiInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.net.server.ConnectionServer;
import app.network.client.ClientConnection;
import app.share.AppSettings;
import app.ui.MessageHandler;
import app.ui.MessageInfo;
import app.share.Utils;
import d.a.a.k.api.ServiceCallback;
import d.a.a.k.transport.Message2;
import ru.obmedex.wifinet.Device;
import ru.obmedex.wifinet.room.client.ClientActivity;
import ru.obmedex.wifinet.room.client.ClientService;
import ru.obmedex.wifinet.room.server.ServerActivity;
import ru.obmedex.wifinet.room.server.back.ServerService;
import ru.obmedex.wifinet.start.mvp.StartActivity;

/**
 * The system's part for the room tests, besides Device:
 * activities launched from the intents the app started, the running-services list when a service
 * stops, and the sockets closed after each test (port 14412 is shared).
 */
@Config(shadows = Device.Hotspot.class)
public abstract class Room {
    /**
     * Set by serve or serving. Cleanup reads it to reset the server's handlers and close its
     * socket.
     */
    ServerService server;
    ClientService client;
    final List<ClientConnection> peers = new ArrayList<>();
    /**
     * Static, so it is cleared after each test, before activities from one test can reach the
     * next.
     */
    static final Map<Activity, ActivityController<?>> screens = new HashMap<>();

    @After
    public void closeSockets() throws Exception {
        screens.clear();
        // A client that has not stopped itself is told to stop by broadcast, then awaited, before
        // sockets close.
        if (client != null && !shadowOf(client).isStoppedBySelf()) {
            Device.app().sendBroadcast(new Intent(ClientService.class.getName()).putExtra("action_extra", 12564235));
            stops(client);
        }
        // A peer whose connection never made a socket has nothing to close.
        for (ClientConnection peer : peers) if (peer.socket != null) peer.socket.close();
        if (server != null) {
            ConnectionServer connections = (ConnectionServer) server.server;
            // The handlers are reset from a copy, so the loop is not thrown off if a reset changes
            // the server's map.
            SparseArray<ServiceCallback> handlers = connections.connections.clone();
            for (int i = 0; i < handlers.size(); i++) handlers.valueAt(i).reset();
            // Closed last, to free port 14412 for the next test's server.
            connections.serverSocket.close();
        }
    }

    static void setting(String key, Object value) {
        AppSettings settings = new AppSettings(Device.app());
        // commit() writes at once, so the setting is in place when the next line starts a service.
        // Values that are neither Integer nor String fail the cast.
        if (value instanceof Integer) settings.edit().putInt(key, (Integer) value).commit();
        else settings.edit().putString(key, (String) value).commit();
    }

    ServerService serve() {
        return serving(Device.start(ServerService.class, new Intent(Device.app(), ServerService.class)));
    }

    ServerService serving(ServerService started) {
        server = started;
        // A server counts as started only once its socket exists. Before that, guests could find
        // no room.
        Device.waitFor("the server socket", () -> ((ConnectionServer) server.server).serverSocket != null);
        return server;
    }

    /** The host taps the server's notification, which opens the server screen. */
    static ServerActivity host() throws Exception {
        notification().contentIntent.send();
        return opened(ServerActivity.class);
    }

    /** The service's ongoing notification (server and client both post it as 4214). */
    static Notification notification() {
        NotificationManager manager = (NotificationManager) Device.app().getSystemService(Context.NOTIFICATION_SERVICE);
        return shadowOf(manager).getNotification(4214);
    }

    /** The start screen as the launcher opens it. */
    static StartActivity start() {
        ActivityController<StartActivity> controller = Robolectric.buildActivity(StartActivity.class).setup();
        screens.put(controller.get(), controller);
        return controller.get();
    }

    /** The start screen of a phone whose Wi-Fi has joined the host's hotspot. */
    static StartActivity onWifi() {
        Device.joinHotspot();
        WifiInfo info = ShadowWifiInfo.newInstance();
        // A BSSID, so the phone's Wi-Fi counts as connected to a network.
        shadowOf(info).setBSSID("02:00:00:00:00:01");
        shadowOf((WifiManager) Device.app().getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(info);
        StartActivity start = start();
        // The start screen learns of the completed connection from this broadcast.
        Device.app().sendBroadcast(new Intent(WifiManager.SUPPLICANT_STATE_CHANGED_ACTION)
                .putExtra(WifiManager.EXTRA_NEW_STATE, (Parcelable) SupplicantState.COMPLETED));
        Device.pass(20);
        return start;
    }

    /** The hotspot is on (its state and the broadcast the system sends). */
    static void hotspotOn() {
        // The shadow's state and the broadcast carry the same value, so the app's query and its
        // receiver agree.
        Device.Hotspot.apState = 13;
        Device.app().sendBroadcast(new Intent("android.net.wifi.WIFI_AP_STATE_CHANGED").putExtra("wifi_state", 13));
        Device.pass(20);
    }

    /** The user taps a view, which must be on the screen and take taps. */
    static void tap(View view) {
        // A hidden or unclickable view fails the test here, which performClick alone would not do.
        assertTrue("not shown: " + view, view.isShown() && view.isClickable());
        view.performClick();
    }

    /** Joins the room of the Wi-Fi network with the start screen's main button. */
    ClientActivity join(StartActivity start) {
        tap(start.mainActionFab);
        client = Device.startRequested(ClientService.class);
        return opened(ClientActivity.class);
    }

    /** Waits until the app starts an activity of the given class, then lets the system open it. */
    static <T extends Activity> T opened(Class<T> type) {
        Intent[] next = new Intent[1];
        Device.waitFor("start of " + type.getSimpleName(), () -> {
            // Each poll takes an intent off the queue, so activities of other classes started
            // meanwhile are dropped.
            next[0] = shadowOf(Device.app()).getNextStartedActivity();
            return next[0] != null && next[0].getComponent().getClassName().equals(type.getName());
        });
        // Built from the app's own intent, so the activity sees the extras the app put in it.
        ActivityController<T> controller = Robolectric.buildActivity(type, next[0]).setup();
        screens.put(controller.get(), controller);
        return controller.get();
    }

    /** The user leaves the screen (another app comes to the front). */
    static void pause(Activity screen) {
        screens.get(screen).pause();
    }

    /** Another guest in the room: the app's own connection with its own handler. */
    ClientConnection peer(List<Message2> received) {
        // Messages this connection receives are collected in the given list, in the order they
        // come.
        MessageHandler handler = new MessageHandler();
        handler.listener = received::add;
        Device.joinHotspot();
        WifiManager wifi = (WifiManager) Device.app().getSystemService(Context.WIFI_SERVICE);
        // The connection goes to the Wi-Fi gateway on port 14412, where the room server listens.
        ClientConnection peer = new ClientConnection(Device.app(), Utils.getGatewayAddress(wifi), 14412, new AppSettings(Device.app()), handler);
        peers.add(peer);
        peer.start();
        return peer;
    }

    static List<String> texts(List<MessageInfo> messages) {
        List<String> texts = new ArrayList<>();
        for (MessageInfo message : messages) texts.add(message.message);
        return texts;
    }

    static boolean has(List<Message2> messages, int code) {
        for (Message2 message : messages) if (message.code == code) return true;
        return false;
    }

    /** Waits until the service stops itself, then takes it off the running list, as the system does. */
    static void stops(Service service) {
        Device.waitFor("the stop of " + service.getClass().getSimpleName(), () -> shadowOf(service).isStoppedBySelf());
        ActivityManager manager = (ActivityManager) Device.app().getSystemService(Context.ACTIVITY_SERVICE);
        // A copy is edited, then set back, so the app no longer finds the stopped service running.
        List<ActivityManager.RunningServiceInfo> running = new ArrayList<>(manager.getRunningServices(99));
        running.removeIf(info -> info.service.getClassName().equals(service.getClass().getName()));
        shadowOf(manager).setServices(running);
    }

    /** The texts shown in a list, one per row, each row's texts joined by a space. */
    static List<String> rows(ViewGroup list) {
        List<String> rows = new ArrayList<>();
        // Each row's texts are joined by spaces with the end trimmed, e.g. "Аня" and "в сети" give
        // "Аня в сети".
        for (int i = 0; i < list.getChildCount(); i++) rows.add(text(list.getChildAt(i)).trim());
        return rows;
    }

    static String text(View view) {
        if (view instanceof TextView) return ((TextView) view).getText() + " ";
        StringBuilder text = new StringBuilder();
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) text.append(text(((ViewGroup) view).getChildAt(i)));
        }
        return text.toString();
    }

    /** Waits until the list shows a row with the given texts. */
    static void shows(ViewGroup list, String row) {
        try {
            Device.waitFor(row, () -> rows(list).contains(row));
        } catch (AssertionError e) {
            // On a timeout, the rows actually shown are reported.
            throw new AssertionError("no row '" + row + "' in " + rows(list));
        }
    }
}
