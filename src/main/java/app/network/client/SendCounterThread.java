package app.network.client;

import d.a.a.k.transport.Message2;
import d.a.a.k.transport.Param;

/** Thread which sends the current counter number to
 * the server */
public class SendCounterThread extends Thread {

    public final int counter;
    public final ClientConnection connection;

    public SendCounterThread(ClientConnection connection, int counter) {
        this.connection = connection;
        this.counter = counter;
    }

    @Override
    public void run() {
        // Sends code 320 with the counter. objectWriter must exist, which needs an open socket.
        connection.objectWriter.enqueue(new Message2(320,
                new Param("counter", counter)));
    }
}
