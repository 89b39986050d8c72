package app.net.server;

import d.a.a.k.api.ServiceCallback;

/*
 * Tells every connection that is looking at the given connection to stop.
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
        for (int i = 0; i < host.connections.size(); i++) {
            ServiceCallback stream = host.connections.valueAt(i);
            if (stream.getCount() == connectionId) {
                stream.stop();
            }
        }
    }
}
