package app.network.client;

/**
 * Sends code 313 on its own thread and needs an open connection.
 */
public class ServerRequestThread extends Thread {

    public final ClientConnection connection;

    public ServerRequestThread(ClientConnection connection) {
        this.connection = connection;
    }

    @Override
    public void run() {
        connection.objectWriter.sendCode(313);
    }
}
