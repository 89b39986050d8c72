package ru.obmedex.wifinet.room;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import app.db.MessageDatabase;
import app.ui.MessageInfo;
import d.a.a.k.transport.Message2;
import ru.obmedex.wifinet.Device;
import ru.obmedex.wifinet.room.client.ClientActivity;
import ru.obmedex.wifinet.room.server.ServerActivity;
import ru.obmedex.wifinet.room.server.back.ServerService;
import ru.obmedex.wifinet.start.mvp.StartActivity;

@RunWith(RobolectricTestRunner.class)
public class ServerTest extends Room {
    @Test
    public void switchTurnsServerOnAndOff() {
        StartActivity start = start();
        hotspotOn();
        tap(start.serverSwitch);
        serving(Device.startRequested(ServerService.class));
        assertEquals("Сервер включен", start.serverSwitchText.getText().toString());
        tap(start.serverSwitch);
        stops(server);
        assertEquals("Сервер выключен", start.serverSwitchText.getText().toString());
    }

    @Test
    public void mainButtonInHotspotModeOpensServerScreen() {
        setting("ROOM_NAME", "Кухня");
        ((WifiManager) Device.app().getSystemService(Context.WIFI_SERVICE)).setWifiEnabled(false);
        StartActivity start = start();
        hotspotOn();
        tap(start.mainActionFab);
        serving(Device.startRequested(ServerService.class));
        ServerActivity host = opened(ServerActivity.class);
        assertEquals("Комната: Кухня", host.toolbar.getTitle().toString());
        assertTrue(start.serverSwitch.isChecked());
    }

    @Test
    public void hostsRoomWithNotificationAndLastMessages() throws Exception {
        MessageDatabase history = new MessageDatabase(Device.app());
        for (int i = 1; i <= 25; i++) history.saveMessage(new MessageInfo("Аня", "m" + i));
        serve();
        Notification notification = notification();
        assertEquals("Сервер запущен. IP: 192.168.43.1", shadowOf(notification).getContentTitle().toString());
        assertEquals("Отключить", notification.actions[0].title.toString());
        assertEquals("message", notification.actions[1].getRemoteInputs()[0].getResultKey());
        ServerActivity host = host();
        assertEquals(texts(history.loadMessages(0, 20)), texts(host.messageAdapter.messages));
        assertEquals("m6", host.messageAdapter.messages.get(0).message);
        assertTrue(rows(host.messagesRecyclerView).contains("Аня: m25"));
    }

    @Test
    public void stoppingServerClosesItsScreenAndClients() throws Exception {
        serve();
        // The client's notification takes the same id in this one JVM, so the server's is kept.
        Notification notification = notification();
        ServerActivity host = host();
        StartActivity start = onWifi();
        ClientActivity guest = join(start);
        notification.actions[0].actionIntent.send();
        stops(server);
        assertEquals("Сервер выключен", start.serverSwitchText.getText().toString());
        Device.waitFor("the server screen to close", host::isFinishing);
        Device.waitFor("the client screen to close", guest::isFinishing);
        stops(client);
    }

    @Test
    public void stoppingTheRoomEndsTheLinkOfEveryPhone() {
        for (int round = 0; round < 4; round++) {
            serve();
            List<List<Message2>> phones = List.of(new ArrayList<>(), new ArrayList<>(), new ArrayList<>());
            for (List<Message2> received : phones) peer(received);
            Device.waitFor("all three let in", () -> phones.stream().allMatch(received -> has(received, 210)));
            Device.app().sendBroadcast(new Intent(ServerService.class.getName()).putExtra("action_extra", 515126));
            Device.waitFor("every link ended", () -> phones.stream().allMatch(received -> has(received, 500)));
            stops(server);
        }
    }

    @Test
    public void hotspotOffStopsServer() {
        serve();
        Device.app().sendBroadcast(new Intent("android.net.wifi.WIFI_AP_STATE_CHANGED").putExtra("wifi_state", 11));
        stops(server);
    }
}
