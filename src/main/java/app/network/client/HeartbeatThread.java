package app.network.client;

/**
 * Sends code 322 off the caller's thread. objectWriter must already exist.
 */
public class HeartbeatThread extends Thread {

    public final ClientConnection connection;

    public HeartbeatThread(ClientConnection connection) {
        this.connection = connection;
    }

    @Override
    public void run() {
        connection.objectWriter.sendCode(322);
    }
}
