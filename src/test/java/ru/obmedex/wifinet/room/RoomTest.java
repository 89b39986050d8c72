package ru.obmedex.wifinet.room;

import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

import ru.obmedex.wifinet.Device;
import ru.obmedex.wifinet.R;
import ru.obmedex.wifinet.room.client.ClientActivity;
import ru.obmedex.wifinet.room.server.ServerActivity;
import ru.obmedex.wifinet.start.mvp.StartActivity;

@RunWith(RobolectricTestRunner.class)
public class RoomTest extends Room {
    StartActivity start;
    ServerActivity host;
    ClientActivity guest;
    Notification serverNotice;

    /** Kitchen's host opens the room screen, and Anya joins from her start screen. */
    void room() throws Exception {
        setting("ROOM_NAME", "Кухня");
        setting("USERNAME", "Аня");
        serve();
        // Taken before the guest joins, as the client posts its notification under the same id.
        serverNotice = notification();
        host = host();
        start = onWifi();
        guest = join(start);
        // The host's list shows the guest only after the join has gone through.
        shows(host.usersRecyclerView, "Аня в сети");
    }

    static void tap(ViewGroup list, String row) {
        shows(list, row);
        // rows gives one entry per child, so a row's index is its child's index.
        tap(list.getChildAt(rows(list).indexOf(row)));
    }

    void leaves() {
        Device.waitFor("the client screen to close", guest::isFinishing);
        stops(client);
        // The host is listed under the room name. Only that row remains once the guest is gone.
        Device.waitFor("the guest off the server's list", () -> rows(host.usersRecyclerView).equals(List.of("Кухня в сети")));
    }

    @Test
    public void joinsOpenRoom() throws Exception {
        room();
        Device.waitFor("the room's title", () -> "Комната: Кухня".equals(String.valueOf(guest.toolbar.getTitle())));
        shows(guest.usersRecyclerView, "Кухня в сети");
    }

    @Test
    public void pausedScreenShowsItsUserAsleep() throws Exception {
        room();
        // The paused host shows as away on the guest's list under the room name.
        pause(host);
        shows(guest.usersRecyclerView, "Кухня отошёл");
        pause(guest);
        // The notification kept from room() opens a second server screen, which must show the
        // paused guest as away.
        serverNotice.contentIntent.send();
        shows(opened(ServerActivity.class).usersRecyclerView, "Аня отошёл");
    }

    @Test
    public void renamedRoomIsRenamedOnClients() throws Exception {
        room();
        // The room name is set from the start screen with the hotspot on.
        hotspotOn();
        start.roomNameEdit.setText("Зал");
        tap(start.findViewById(R.id.start_ap_room_name_set_fab));
        shows(guest.usersRecyclerView, "Зал в сети");
        Device.waitFor("the new title", () -> "Комната: Зал".equals(String.valueOf(guest.toolbar.getTitle())));
    }

    @Test
    public void serverDisconnectsUser() throws Exception {
        room();
        for (int i = 0; i < host.toolbar.getChildCount(); i++) {
            if (host.toolbar.getChildAt(i) instanceof ImageButton) tap(host.toolbar.getChildAt(i)); // the drawer button
        }
        tap(host.usersRecyclerView, "Аня в сети");
        View menu = ShadowDialog.getLatestDialog().findViewById(R.id.selection_dialog_recycler_view);
        tap((ViewGroup) menu, "Отключить");
        leaves();
    }

    @Test
    public void clientDisconnectsFromNotification() throws Exception {
        room();
        notification().actions[0].actionIntent.send();
        leaves();
    }

    @Test
    public void wifiOffDisconnectsClient() throws Exception {
        room();
        ((WifiManager) Device.app().getSystemService(Context.WIFI_SERVICE)).setWifiEnabled(false);
        Device.app().sendBroadcast(new Intent(WifiManager.WIFI_STATE_CHANGED_ACTION)
                .putExtra(WifiManager.EXTRA_WIFI_STATE, WifiManager.WIFI_STATE_DISABLED));
        leaves();
    }
}
