package ru.obmedex.wifinet.room;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import app.net.server.ConnectionHandler;
import app.net.server.ConnectionServer;
import app.network.client.ClientConnection;
import app.network.client.PasswordSender;
import app.network.client.StateSender;
import d.a.a.k.api.ServiceCallback;
import d.a.a.k.transport.Message2;
import ru.obmedex.wifinet.Device;
import ru.obmedex.wifinet.room.client.ClientActivity;
import ru.obmedex.wifinet.room.client.ClientService;
import ru.obmedex.wifinet.room.server.ServerActivity;
import ru.obmedex.wifinet.room.server.back.ServerService;
import ru.obmedex.wifinet.start.mvp.StartActivity;

/**
 * Each test runs on one emulated phone, which is both host and guests. Room supplies the server,
 * the client service and the extra connections.
 */
@RunWith(RobolectricTestRunner.class)
public class EntranceTest extends Room {
    /** A guest asks to come in from the start screen; the host screen shows the request. */
    ServerActivity requested() throws Exception {
        // Entrance by request. The host screen shows the guest's request, and the grant and deny
        // buttons below answer it.
        setting("ENTRANCE_TYPE", 102);
        setting("USERNAME", "Аня");
        serve();
        // The host screen opens before the guest asks, so the request text is awaited on a screen
        // that already exists.
        ServerActivity host = host();
        tap(onWifi().mainActionFab);
        client = Device.startRequested(ClientService.class);
        // The guest name in the text comes from USERNAME, set above.
        Device.waitFor("the request", () -> host.requestText.getText().toString().equals("'Аня' просит войти в комнату."));
        return host;
    }

    @Test
    public void grantedRequestLetsGuestIn() throws Exception {
        tap(requested().grantButton);
        opened(ClientActivity.class);
    }

    @Test
    public void deniedRequestStopsGuest() throws Exception {
        tap(requested().denyButton);
        // A denied guest's service stops itself, and the toast tells why.
        stops(client);
        assertEquals("Запрос отклонён", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void requestsWaitForHostScreenAndForEachOther() throws Exception {
        setting("ENTRANCE_TYPE", 102);
        setting("USERNAME", "Аня");
        serve();
        // Raw connections are used so that each guest's answers can be checked by code: 210 lets
        // it in, 211 turns it away.
        List<Message2> anya = new ArrayList<>();
        peer(anya);
        // The first request reaches the server before any host screen exists. The screen must then
        // show it once opened.
        Device.waitFor("the first request", () -> server.connectionNames.size() == 1);
        ServerActivity host = host();
        Device.waitFor("the request shown", () -> host.requestText.getText().toString().equals("'Аня' просит войти в комнату."));
        // Each peer builds its own AppSettings, so the second one takes the new name.
        setting("USERNAME", "Боря");
        List<Message2> borya = new ArrayList<>();
        peer(borya);
        Device.waitFor("the second request", () -> server.connectionNames.size() == 2);
        // While Anya's request is unanswered, Borya's waits behind it and is not shown.
        assertEquals("'Аня' просит войти в комнату.", host.requestText.getText().toString());
        tap(host.denyButton);
        // Denying the first request brings the next one up.
        Device.waitFor("the next request", () -> host.requestText.getText().toString().equals("'Боря' просит войти в комнату."));
        tap(host.grantButton);
        // Only the denied guest gets 211 and only the granted one gets 210.
        Device.waitFor("the answers", () -> has(anya, 211) && has(borya, 210));
    }

    /** A guest whose request waits sends an empty password (the room has none) and then sleeps. */
    @Test
    public void aPasswordDoesNotLetInWhereTheHostDoes() {
        setting("ENTRANCE_TYPE", 102);
        serve();
        List<Message2> anya = new ArrayList<>();
        ClientConnection peer = peer(anya);
        Device.waitFor("the request", () -> server.connectionNames.size() == 1);
        // The host-side handler of the only waiting guest, used below to see when it has read both
        // sends.
        ServiceCallback guest = ((ConnectionServer) server.server).connections.get(server.connectionIds.get(0));
        new PasswordSender(peer, "").run();
        new StateSender(peer, ConnectionHandler.ConnectionState.SLEEP).run();
        // Both sends must be read before the host answers. Otherwise the answer could come before
        // the password was tried.
        Device.waitFor("both read", () -> guest.getState() == ConnectionHandler.ConnectionState.SLEEP);
        Device.app().sendBroadcast(new Intent(ServerService.class.getName()).putExtra("action_extra", 7984563));
        Device.waitFor("the host's answer", () -> has(anya, 211));
        // The empty password matched the room's unset password, but with entrance by request it
        // still did not let the guest in.
        assertFalse(has(anya, 210));
    }

    StartActivity passwordAsked() {
        // Entrance by password. The password, and the room name that the dialog shows, are set
        // before the server starts.
        setting("ENTRANCE_TYPE", 103);
        setting("ROOM_PASSWORD", "1234");
        setting("ROOM_NAME", "Кухня");
        serve();
        StartActivity start = onWifi();
        tap(start.mainActionFab);
        client = Device.startRequested(ClientService.class);
        Device.waitFor("the password dialog", () -> start.passwordDialog != null);
        assertEquals("Вы подключаетесь к комнате 'Кухня'.", start.passwordDialog.networkNameView.getText().toString());
        return start;
    }

    @Test
    public void rightPasswordLetsGuestIn() {
        StartActivity start = passwordAsked();
        start.passwordDialog.passwordField.setText("1234");
        tap(start.passwordDialog.saveButton);
        opened(ClientActivity.class);
        // The password goes to this app alone, and only this app's broadcasts reach the service.
        assertTrue(shadowOf(Device.app()).getBroadcastIntents().stream().anyMatch(sent -> "1234".equals(sent.getStringExtra("password"))
                && Device.app().getPackageName().equals(sent.getPackage())));
        assertTrue(shadowOf(Device.app()).getRegisteredReceivers().stream().anyMatch(receiver -> receiver.broadcastReceiver == client.actionReceiver
                && (receiver.flags & Context.RECEIVER_NOT_EXPORTED) != 0));
    }

    @Test
    public void wrongPasswordOrCancelStopsGuest() {
        StartActivity start = passwordAsked();
        // A wrong password ends like a denial. Afterwards the main button must start a new
        // attempt.
        start.passwordDialog.passwordField.setText("0000");
        tap(start.passwordDialog.saveButton);
        stops(client);
        assertEquals("Запрос отклонён", ShadowToast.getTextOfLatestToast());
        tap(start.mainActionFab);
        client = Device.startRequested(ClientService.class);
        Device.waitFor("the password dialog", () -> start.passwordDialog != null);
        // Cancelling the dialog stops the guest too.
        tap(start.passwordDialog.cancelButton);
        stops(client);
    }

    @Test
    public void noRoomTellsSoAndFreesMainButton() {
        // No server is started, so the Wi-Fi network has no room.
        StartActivity start = onWifi();
        tap(start.mainActionFab);
        client = Device.startRequested(ClientService.class);
        Device.waitFor("the toast", () -> "Комната не обнаружена".equals(ShadowToast.getTextOfLatestToast()));
        stops(client);
        // After the stop, the main button is usable again and starts the client service anew.
        tap(start.mainActionFab);
        assertEquals(ClientService.class.getName(), shadowOf(Device.app()).getNextStartedService().getComponent().getClassName());
    }
}
