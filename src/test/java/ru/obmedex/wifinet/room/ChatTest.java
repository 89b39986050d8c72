package ru.obmedex.wifinet.room;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.RemoteInput;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import app.db.MessageDatabase;
import app.ui.MessageInfo;
import d.a.a.k.transport.Message2;
import ru.obmedex.wifinet.Device;
import ru.obmedex.wifinet.R;
import ru.obmedex.wifinet.room.client.ClientActivity;
import ru.obmedex.wifinet.room.client.ClientService;
import ru.obmedex.wifinet.room.server.ServerActivity;

@RunWith(RobolectricTestRunner.class)
public class ChatTest extends Room {
    static void say(ClientActivity screen, String text) {
        screen.messageEditText.setText(text);
        tap(screen.sendButton);
    }

    static boolean saw(List<Message2> received, String text) {
        for (Message2 message : received) {
            // Only packets with code 308 that carry a MessageInfo under "messageInfo" count.
            if (message.code == 308 && text.equals(((MessageInfo) message.params.get("messageInfo")).message)) return true;
        }
        return false;
    }

    static View row(ClientActivity screen, String text) {
        for (int i = 0; i < screen.messagesRecyclerView.getChildCount(); i++) {
            View row = screen.messagesRecyclerView.getChildAt(i);
            // Row text is trimmed before comparing; the container is returned so rows' horizontal
            // positions can be compared.
            if (text(row).trim().equals(text)) return row.findViewById(R.id.message_item_container);
        }
        throw new AssertionError("no row " + text);
    }

    @Test
    public void messagesReachEveryoneAndAreStoredOnServer() throws Exception {
        setting("ROOM_NAME", "Кухня");
        setting("USERNAME", "Аня");
        serve();
        Notification notification = notification();
        ServerActivity host = host();
        List<Message2> received = new ArrayList<>();
        // The second guest collects every packet it receives into this list.
        peer(received);
        ClientActivity guest = join(onWifi());
        say(guest, "Привет");
        shows(host.messagesRecyclerView, "Аня: Привет");
        Device.waitFor("the other guest", () -> saw(received, "Привет"));
        say(host, "Здравствуй");
        shows(guest.messagesRecyclerView, "Кухня: Здравствуй");
        // The user answers in the notification: the system hands the typed text to its action.
        Notification.Action reply = notification.actions[1];
        Bundle typed = new Bundle();
        typed.putCharSequence("message", "Как дела?");
        Intent answer = new Intent();
        RemoteInput.addResultsToIntent(reply.getRemoteInputs(), answer, typed);
        // The typed text travels in the fill-in intent, as the system would hand it over.
        reply.actionIntent.send(Device.app(), 0, answer);
        shows(guest.messagesRecyclerView, "Кухня: Как дела?");
        shows(host.messagesRecyclerView, "Кухня: Как дела?");
        Device.waitFor("the other guest", () -> saw(received, "Здравствуй") && saw(received, "Как дела?"));
        // The server stores all three in the order sent, including the one answered from the
        // notification.
        assertEquals(List.of("Привет", "Здравствуй", "Как дела?"),
                texts(new MessageDatabase(Device.app()).loadMessages(0, 20)));
        // On each screen the device's own message sits further right than the other side's.
        assertTrue(row(guest, "Аня: Привет").getLeft() > row(guest, "Кухня: Здравствуй").getLeft());
        assertTrue(row(host, "Кухня: Здравствуй").getLeft() > row(host, "Аня: Привет").getLeft());

        // The count of code 19611 sends must not change: whitespace-only text is not sent.
        int sent = sends(19611);
        say(guest, "  ");
        assertEquals(sent, sends(19611));
    }

    static int sends(int code) {
        int count = 0;
        for (Intent intent : shadowOf(Device.app()).getBroadcastIntents()) {
            // Counts only broadcasts to ClientService whose action_extra equals the code.
            if (ClientService.class.getName().equals(intent.getAction()) && intent.getIntExtra("action_extra", 0) == code) count++;
        }
        return count;
    }

    @Test
    public void olderMessagesComeWhenTopRowIsShown() throws Exception {
        MessageDatabase history = new MessageDatabase(Device.app());
        // 25 stored messages, m1 the oldest.
        for (int i = 1; i <= 25; i++) history.saveMessage(new MessageInfo("Аня", "m" + i));
        serve();
        ServerActivity host = host();
        ClientActivity guest = join(onWifi());
        // The first load brings the latest 20, m6 to m25.
        Device.waitFor("the last 20", () -> guest.messageAdapter.getItemCount() == 20);
        assertEquals("m6", guest.messageAdapter.messages.get(0).message);
        // Showing the top row asks for the older ones, here m1 to m5.
        guest.messagesRecyclerView.scrollToPosition(0);
        Device.waitFor("older messages", () -> guest.messageAdapter.getItemCount() == 25);
        assertEquals(texts(history.loadMessages(0, 25)), texts(guest.messageAdapter.messages));
        host.messagesRecyclerView.scrollToPosition(0);
        Device.waitFor("older messages on the server", () -> host.messageAdapter.getItemCount() == 25);
        assertEquals(texts(history.loadMessages(0, 25)), texts(host.messageAdapter.messages));
    }
}
