package app.network.client;

import d.a.a.k.transport.Message2;
import d.a.a.k.transport.Param;
import d.a.a.k.transport.ProgressOutputStream;

/**
 * Sends 319 for sourceId. A 319 received by handleMessage interrupts the running file-sending
 * thread.
 */
public class StopLookingThread extends Thread {

    public final ProgressOutputStream.TransferInfo request;
    public final ClientConnection connection;

    public StopLookingThread(ClientConnection connection, ProgressOutputStream.TransferInfo request) {
        this.connection = connection;
        this.request = request;
    }

    @Override
    public void run() {
        connection.objectWriter.enqueue(new Message2(319,
                new Param("lookingConnectionId", request.sourceId)));
    }
}
