package app.net.server;

import d.a.a.k.api.ServiceCallback;
import d.a.a.k.transport.ProgressOutputStream.TransferInfo;

/*
 * Tells the source named by the transfer info to stop sending: the download was cancelled.
 */
public class ConnectionLookupThread extends Thread {
    /**
     * Its service must be the ConnectionServer: run() casts it.
     */
    public final LocalConnectionHandler owner;
    public final TransferInfo target;

    public ConnectionLookupThread(LocalConnectionHandler owner, TransferInfo target) {
        this.owner = owner;
        this.target = target;
    }

    @Override
    public void run() {
        ConnectionServer connectionServer = (ConnectionServer) owner.service;
        ServiceCallback source = connectionServer.connections.get(target.sourceId);
        // a source that left has nothing to stop
        if (source != null) source.cancelTransfer();
    }
}
