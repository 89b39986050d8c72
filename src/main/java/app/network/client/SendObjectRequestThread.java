package app.network.client;

import d.a.a.k.transport.Message2;
import d.a.a.k.transport.Param;
import d.a.a.k.transport.ProgressOutputStream;

/** Thread which sends a request for the object named
 * in a TransferInfo object */
public class SendObjectRequestThread extends Thread {

    public final ProgressOutputStream.TransferInfo request;
    public final ClientConnection connection;

    public SendObjectRequestThread(ClientConnection connection, ProgressOutputStream.TransferInfo request) {
        this.connection = connection;
        this.request = request;
    }

    @Override
    public void run() {
        // handleMessage writes 318 parts only when their connectionId equals request.sourceId, the
        // id sent here as lookingConnectionId.
        connection.objectWriter.enqueue(new Message2(316,
                new Param("object", request.sourcePath), new Param("lookingConnectionId", request.sourceId)));

    }
}
