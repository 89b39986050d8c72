/*
 * Sends the local device name to every connection except the local one, through updateState with
 * sender -1 and no state.
 */
package app.net.server;

import android.util.SparseArray;

import d.a.a.k.api.ServiceCallback;

public class NotifyThread extends Thread{
    public final LocalConnectionHandler owner;


    public NotifyThread(LocalConnectionHandler owner) {
        super();
        this.owner = owner;
    }

    @Override
    public void run() {

        String name = owner.getName();
        // other threads add and remove connections meanwhile, so the walk is over a copy
        SparseArray<ServiceCallback> connections = ((ConnectionServer) owner.service).connections.clone();
        for (int i = 0; i < connections.size(); i++){
            // Skips the entry whose id is -1, the local handler itself.
            if(connections.valueAt(i).getConnectionId() != -1) {
                connections.valueAt(i).
                        updateState(-1, name, null);
            }
        }
    }
}
