package ru.obmedex.wifinet.room;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

import java.util.ArrayList;
import java.util.List;

import app.db.MessageDatabase;
import app.net.server.ConnectionServer;
import app.network.client.ClientConnection;
import app.network.client.ObjectTypeSender;
import app.network.client.SendMessageThread;
import app.network.client.SendObjectRequestThread;
import app.network.client.StopLookingThread;
import app.network.client.StreamCloser;
import app.ui.MessageInfo;
import d.a.a.k.transport.Message2;
import d.a.a.k.transport.Param;
import d.a.a.k.transport.ProgressOutputStream;
import ru.obmedex.wifinet.Device;
import ru.obmedex.wifinet.room.client.ClientActivity;
import ru.obmedex.wifinet.room.server.ServerActivity;
import ru.obmedex.wifinet.room.server.back.ServerService;
import ru.obmedex.wifinet.share.Phone;
import ru.obmedex.wifinet.start.mvp.StartActivity;

@RunWith(RobolectricTestRunner.class)
public class ServerTest extends Room {
    @Test
    public void switchTurnsServerOnAndOff() {
        StartActivity start = start();
        hotspotOn();
        tap(start.serverSwitch);
        // The switch starts the server service, which is then awaited until its socket is open.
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
        // 25 saved messages. The screen shows the last 20, m6 to m25, so the oldest one shown is
        // m6.
        for (int i = 1; i <= 25; i++) history.saveMessage(new MessageInfo("Аня", "m" + i));
        serve();
        Notification notification = notification();
        // The IP is the hotspot's host address.
        assertEquals("Сервер запущен. IP: 192.168.43.1", shadowOf(notification).getContentTitle().toString());
        assertEquals("Отключить", notification.actions[0].title.toString());
        // The second action takes a typed reply under the key "message".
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
        // The first action of the server notification stops the server. Its screen and the joined
        // client must both close.
        notification.actions[0].actionIntent.send();
        stops(server);
        assertEquals("Сервер выключен", start.serverSwitchText.getText().toString());
        Device.waitFor("the server screen to close", host::isFinishing);
        Device.waitFor("the client screen to close", guest::isFinishing);
        stops(client);
    }

    @Test
    public void stoppingTheRoomEndsTheLinkOfEveryPhone() {
        // Four rounds in a row, each stopped before the next serve, so the room must start again
        // on the same port every time.
        for (int round = 0; round < 4; round++) {
            serve();
            List<List<Message2>> phones = List.of(new ArrayList<>(), new ArrayList<>(), new ArrayList<>());
            for (List<Message2> received : phones) peer(received);
            Device.waitFor("all three let in", () -> phones.stream().allMatch(received -> has(received, 210)));
            Device.app().sendBroadcast(new Intent(ServerService.class.getName()).putExtra("action_extra", 515126));
            // 500 ends a phone's link. Every guest must get it when the room stops.
            Device.waitFor("every link ended", () -> phones.stream().allMatch(received -> has(received, 500)));
            stops(server);
        }
    }

    /** Anya looks at Borya's files; Borya leaves; she still asks him for a picture and a file. */
    @Test
    public void whatIsAskedOfAUserWhoLeftIsAnsweredAsMissing() {
        serve();
        ConnectionServer room = (ConnectionServer) server.server;
        List<Message2> anya = new ArrayList<>(), boryas = new ArrayList<>();
        ClientConnection asking = peer(anya), leaving = peer(boryas);
        Device.waitFor("both let in", () -> has(anya, 210) && has(boryas, 210));
        // Borya's connection id, from the 301 on his own connection.
        int borya = (Integer) boryas.stream().filter(message -> message.code == 301).findFirst().get().params.get("connectionId");
        new ObjectTypeSender(asking, Message2.SourceType.FILE, borya).run();
        // His files arrive as 310 while he is still in the room.
        Device.waitFor("Borya's files", () -> has(anya, 310));
        new StreamCloser(leaving).run();
        // The asks below go out only after the server has dropped him.
        Device.waitFor("Borya gone", () -> room.connections.get(borya) == null);
        new SendMessageThread(asking, new Message2(312, new Param("object_type", Message2.SourceType.FILE),
                new Param("object", "/sdcard/cat.png"))).run();
        new SendObjectRequestThread(asking, new ProgressOutputStream.TransferInfo(new File("cat.png"), "/sdcard/cat.png", borya)).run();
        Device.waitFor("the answers", () -> has(anya, 315) && has(anya, 318));
        for (Message2 answer : anya) {
            // The picture answer (315) comes without data, and the file answer (318) is marked as
            // failed.
            if (answer.code == 315) assertNull(answer.params.get("dataIntPart"));
            if (answer.code == 318) assertEquals(true, answer.params.get("exception"));
        }
    }

    /** Anya asks the host for a big file, cancels it at its first part and asks for a small one. */
    @Test
    public void aCancelledFileIsNotSentOn() throws Exception {
        File big = Phone.file(Device.app().getFilesDir(), "big.bin", 32_000_000),
                small = Phone.file(Device.app().getFilesDir(), "small.txt", 1000);
        // The shared files, separated by ";".
        setting("FILES_TO_SHARE", big + ";" + small);
        serve();
        List<Message2> anya = new ArrayList<>();
        ClientConnection asking = peer(anya);
        Device.waitFor("let in", () -> has(anya, 210));
        // Target -1 asks the host itself, not another guest.
        ProgressOutputStream.TransferInfo bigOne = new ProgressOutputStream.TransferInfo(new File("big.bin"), big.getPath(), -1);
        new SendObjectRequestThread(asking, bigOne).run();
        // Cancelled at the first part (318), while most of the file is still unsent.
        Device.waitFor("the first part", () -> has(anya, 318));
        new StopLookingThread(asking, bigOne).run();
        new SendObjectRequestThread(asking, new ProgressOutputStream.TransferInfo(new File("small.txt"), small.getPath(), -1)).run();
        Device.waitFor("the small file", () -> anya.stream().anyMatch(part -> Long.valueOf(1000).equals(part.params.get("size"))));
        // The small file's 318 is not counted.
        long parts = anya.stream().filter(part -> part.code == 318).count() - 1;
        // 489 would be the whole big file. Fewer parts mean sending stopped at the cancel.
        assertTrue(parts + " of 489 parts", parts < 489);
    }

    /** Anya looks at the host's files and asks for a picture the host does not share. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void noPictureIsSentOfAFileNotShared() throws Exception {
        File cat = Phone.picture(Device.app().getFilesDir(), "cat.png", 0xFFFF0000);
        // Only notes.txt is shared, so the picture's file is not among the host's files.
        setting("FILES_TO_SHARE", Phone.file(Device.app().getFilesDir(), "notes.txt", 100).getPath());
        serve();
        List<Message2> anya = new ArrayList<>();
        ClientConnection asking = peer(anya);
        Device.waitFor("let in", () -> has(anya, 210));
        new ObjectTypeSender(asking, Message2.SourceType.FILE, -1).run();
        new SendMessageThread(asking, new Message2(312, new Param("object_type", Message2.SourceType.FILE),
                new Param("object", cat.getPath()))).run();
        Device.waitFor("the answer", () -> has(anya, 315));
        // The picture answer comes, but without data.
        assertNull(anya.stream().filter(part -> part.code == 315).findFirst().get().params.get("dataIntPart"));
    }

    @Test
    public void hotspotOffStopsServer() {
        serve();
        Device.app().sendBroadcast(new Intent("android.net.wifi.WIFI_AP_STATE_CHANGED").putExtra("wifi_state", 11));
        stops(server);
    }
}
