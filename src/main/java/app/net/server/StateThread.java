package app.net.server;

import d.a.a.k.api.Readable;
import app.net.server.ConnectionHandler.ConnectionState;

public class StateThread extends Thread{
    public final LocalConnectionHandler owner;


    public StateThread(LocalConnectionHandler owner) {
        super();
        this.owner = owner;
    }

    @Override
    public void run() {

        Readable service = owner.service;
        ConnectionState state = owner.connectionState;
               ((ConnectionServer)service).broadcastState
                        (-1, state);

    }
}
