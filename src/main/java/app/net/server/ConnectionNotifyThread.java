package app.net.server;

import android.util.SparseArray;

import d.a.a.k.api.ServiceCallback;

/*
 * Tells every connection that is looking at the given connection that its storage permission is granted.
 */
public class ConnectionNotifyThread extends Thread {
    public final ConnectionServer host;
    public final int connectionId;

    public ConnectionNotifyThread(ConnectionServer hostRef, int connectionId) {
        host = hostRef;
        this.connectionId = connectionId;
    }

    @Override
    public void run() {
        // other threads add and remove connections meanwhile, so the walk is over a copy
        SparseArray<ServiceCallback> connections = host.connections.clone();
        for (int i = 0; i < connections.size(); i++) {
            ServiceCallback connection = connections.valueAt(i);
            // Connection ids are never negative, so a connection looking at nothing (-2) is never
            // matched.
            if (connection.getLookingConnectionId() == connectionId) {
                connection.notifyStorageGranted();
            }
        }
    }
}
