package app.net.server;

import d.a.a.k.api.Readable;

public class NotifyThread extends Thread{
    public final ConnectionHandler2 owner;


    public NotifyThread(ConnectionHandler2 owner) {
        super();
        this.owner = owner;
    }

    @Override
    public void run() {

        Readable service = owner.service;
        String name = owner.getName();
        for (int i = 0; i < ((ConnectionServer)service).connections.size(); i++){
            if(((ConnectionServer)service).connections.valueAt(i).getStatus() != -1) {
                ((ConnectionServer)service).connections.valueAt(i).
                        updateState(-1, name, null);
            }
        }
    }
}
