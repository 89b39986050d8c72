package app.net.server;

import d.a.a.k.api.ServiceCallback;
import d.a.a.k.transport.ProgressOutputStream.TransferInfo;

/*
 * Tells the source named by the transfer info to stop sending: the download was cancelled.
 */
public class ConnectionLookupThread extends Thread {
    public final LocalConnectionHandler context;
    public final TransferInfo target;

    public ConnectionLookupThread(LocalConnectionHandler context, TransferInfo target) {
        this.context = context;
        this.target = target;
    }

    @Override
    public void run() {
        ConnectionServer connectionServer = (ConnectionServer) context.service;
        ServiceCallback source = connectionServer.connections.get(target.sourceId);
        // a source that left has nothing to stop
        if (source != null) source.cancelTransfer();
    }
}
