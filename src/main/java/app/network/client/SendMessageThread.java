package app.network.client;

import d.a.a.k.transport.Message2;

/** Thread for asynchronously sending message */
public class SendMessageThread extends Thread {

    public final Message2 message;
    public final ClientConnection connection;

    public SendMessageThread(ClientConnection connection, Message2 message) {
        this.connection = connection;
        this.message = message;
    }

    @Override
    public void run() {
        // Enqueues on another thread. objectWriter is null until the socket opens.
        connection.objectWriter.enqueue(message);
    }
}
