/*
 * Asks another connection to send a file to the local side, taking the connection id and path from
 * the transfer request.
 */
package app.net.server;

import d.a.a.k.api.ServiceCallback;
import d.a.a.k.transport.ProgressOutputStream;

public class SourceThread extends Thread{
    public final LocalConnectionHandler owner;
    public final ProgressOutputStream.TransferInfo request;


    public SourceThread(LocalConnectionHandler owner,
                        ProgressOutputStream.TransferInfo request) {
        super();
        this.owner = owner;
        this.request = request;
    }

    @Override
    public void run(){
        // The id of the source connection travels with the reply. sendChunk accepts parts only
        // when downloader.info.sourceId equals it, so the error reply for a missing source reaches
        // the waiting download.
        int connectionId = request.sourceId;
        String path = request.sourcePath;
        ServiceCallback source = ((ConnectionServer) owner.service).connections.get(connectionId);
        // a file asked of a user who left is answered as not found
        if (source == null) ((ConnectionServer) owner.service).sendDataToConnection(true, -1, null, null, connectionId);
        else source.sendFile(-1, path);
    }



}
