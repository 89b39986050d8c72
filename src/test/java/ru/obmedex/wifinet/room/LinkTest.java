package ru.obmedex.wifinet.room;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;
import java.io.ObjectOutputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import app.net.server.ConnectionHandler.ConnectionState;
import app.net.server.ConnectionServer;
import app.network.client.ClientConnection;
import app.network.client.MessageSender;
import app.network.client.StateSender;
import app.ui.MessageInfo;
import d.a.a.k.transport.Message2;
import ru.obmedex.wifinet.Device;
import ru.obmedex.wifinet.room.client.ClientActivity;
import ru.obmedex.wifinet.room.server.ServerActivity;

/** Phones that join or talk at the same time, and a guest that leaves while packets come. */
@RunWith(RobolectricTestRunner.class)
public class LinkTest extends Room {

    /** A guest in the room: its own connection, once the host has let it in. */
    ClientConnection guest(List<Message2> received) {
        // Listed on the server is not enough. Only 210 means the host has let it in.
        ClientConnection guest = peer(received);
        Device.waitFor("the guest let in", () -> has(received, 210));
        return guest;
    }

    static List<String> heard(List<Message2> received) {
        List<String> texts = new ArrayList<>();
        for (Message2 message : received) {
            // 308 carries a chat message. Texts are sorted, so tests compare contents without
            // depending on arrival order.
            if (message.code == 308) texts.add(((MessageInfo) message.params.get("messageInfo")).message);
        }
        Collections.sort(texts);
        return texts;
    }

    static boolean sees(List<Message2> received, List<Message2> other) {
        // A guest's 301 holds its own connection id. The other guest sees it if a 306 with that id
        // reached it.
        for (Message2 first : other) {
            if (first.code != 301) continue;
            for (Message2 message : received) {
                if (message.code == 306 && first.params.get("connectionId").equals(message.params.get("connectionId"))) return true;
            }
        }
        return false;
    }

    @Test
    public void guestsJoiningTogetherAreHeardAndSeeEachOther() throws Exception {
        setting("USERNAME", "Аня");
        serve();
        ServerActivity host = host();
        List<Message2> first = new ArrayList<>(), second = new ArrayList<>();
        // The second guest is only started, not waited for, so both join at the same time.
        ClientConnection one = guest(first), two = peer(second);
        // Three entries mean the second guest is listed on the server but not yet let in.
        Device.waitFor("the second listed", () -> ((ConnectionServer) server.server).connections.size() == 3);
        // This message is sent while the second guest still waits. It must reach that guest
        // anyway, as checked below.
        new MessageSender(one, "первый").start();
        Device.waitFor("the second let in", () -> has(second, 210));
        new MessageSender(one, "снова").start();
        new MessageSender(two, "второй").start();
        // Both guests share the USERNAME Аня, so the host shows both guests' messages under her
        // name.
        shows(host.messagesRecyclerView, "Аня: снова");
        shows(host.messagesRecyclerView, "Аня: второй");
        Device.waitFor("each heard by the other", () -> heard(first).equals(List.of("второй"))
                && heard(second).equals(List.of("первый", "снова")));
        assertTrue(sees(first, second) && sees(second, first));
    }

    @Test
    public void messagesSentAtOnceArriveOnceEach() {
        serve();
        List<Message2> first = new ArrayList<>(), second = new ArrayList<>(), third = new ArrayList<>();
        ClientConnection one = guest(first), two = guest(second);
        guest(third);
        List<String> ones = new ArrayList<>(), twos = new ArrayList<>();
        // 200 each at once: on two cores, bursts of 50 seldom showed lost or doubled messages
        List<Thread> senders = new ArrayList<>();
        for (int i = 0; i < 200; i++) {
            // "a1000" to "a1199" keep four digits, so sorted text order matches send order, e.g.
            // "a1009" < "a1010".
            ones.add("a" + (1000 + i));
            twos.add("b" + (1000 + i));
            senders.add(new MessageSender(one, ones.get(i)));
            senders.add(new MessageSender(two, twos.get(i)));
        }
        senders.forEach(Thread::start);
        // At-least counts end the wait. Doubled messages then fail the exact comparisons below
        // instead of being waited past.
        Device.waitFor("every message at the others",
                () -> heard(third).size() >= 400 && heard(first).size() >= 200 && heard(second).size() >= 200);
        // Every "a" text sorts before every "b" text, so ones followed by twos is already the
        // sorted list the third guest should hear.
        List<String> all = new ArrayList<>(ones);
        all.addAll(twos);
        assertEquals(all, heard(third));
        // The sender's own messages are absent from its list, so each of the first two hears only
        // the other's 200.
        assertEquals(twos, heard(first));
        assertEquals(ones, heard(second));
    }

    /** The guest's connection to the host is in the making (SYN sent), as the system lists it. */
    static boolean connecting() {
        try {
            // the JVM's sockets are IPv6 ones, listed with the mapped IPv4 address
            for (String line : Files.readAllLines(Paths.get("/proc/net/tcp6"))) if (line.contains("012BA8C0:384C 02 ")) return true;
            return false;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    @Test
    public void guestWhoseConnectionTakesASecondIsStillHeard() throws Exception {
        // A busy host: its queue of connections to take is full, so the guest's first attempt goes
        // unanswered and the system tries again a second later.
        try (ServerSocket busy = new ServerSocket(14412, 1, InetAddress.getByName("192.168.43.1"))) {
            List<Socket> queued = new ArrayList<>();
            try {
                // Connects with a 300 ms limit until one times out. The queued sockets are kept so
                // the queue stays full.
                for (int i = 0; i < 5; i++) {
                    Socket socket = new Socket();
                    socket.connect(busy.getLocalSocketAddress(), 300);
                    queued.add(socket);
                }
            } catch (SocketTimeoutException full) {
                // the queue is full
            }
            List<Message2> received = new ArrayList<>();
            ClientConnection guest = peer(received);
            Device.waitFor("the guest's attempt", LinkTest::connecting);
            // Takes every queued socket first, so the next accept is the guest's retried attempt.
            for (int i = queued.size(); i > 0; i--) queued.add(busy.accept());
            // The guest's retry can take about a second, so a 10 s limit leaves room before accept
            // fails.
            busy.setSoTimeout(10_000);
            queued.add(busy.accept());
            // An ObjectInputStream waits for its stream header on creation, so the guest's reader
            // exists only after this flush.
            new ObjectOutputStream(queued.get(queued.size() - 1).getOutputStream()).flush(); // the host's stream begins
            Device.waitFor("the guest's reader or its failure", () -> guest.objectReader != null || has(received, 100));
            // 100 means the guest's connection failed. The slow connection must not end that way.
            assertFalse(has(received, 100));
            for (Socket socket : queued) socket.close();
        }
    }

    @Test
    public void guestLeavingWhileUpdatesComeThrowsNothing() throws Exception {
        setting("USERNAME", "Аня");
        serve();
        ClientActivity screen = join(onWifi());
        ClientConnection other = guest(new ArrayList<>());
        // The other guest goes on changing its state until this one has left (20 s at most).
        Thread updates = new Thread(() -> {
            // The loop ends when the leaving guest's service has stopped, or after 20 s if it
            // never does.
            for (long end = System.currentTimeMillis() + 20_000; !shadowOf(client).isStoppedBySelf() && System.currentTimeMillis() < end; ) {
                new StateSender(other, ConnectionState.SLEEP).run();
                try {
                    Thread.sleep(2);
                } catch (InterruptedException e) {
                    return;
                }
            }
        });
        updates.start();
        // The other guest's SLEEP is shown under the shared name Аня before this guest leaves.
        shows(screen.usersRecyclerView, "Аня отошёл");
        // The notification's first action disconnects the client.
        notification().actions[0].actionIntent.send();
        stops(client);
        // The thread must end before the @After method closes the other guest's socket.
        updates.join();
        // One guest is left, and the server lists one entry more than its guests.
        Device.waitFor("the guest off the server", () -> ((ConnectionServer) server.server).connections.size() == 2);
    }
}
