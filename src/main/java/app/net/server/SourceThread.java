package app.net.server;

import d.a.a.k.api.Readable;
import d.a.a.k.transport.ProgressOutputStream;

public class SourceThread extends Thread{
    public final ConnectionHandler2 owner;
    public final ProgressOutputStream.TransferInfo request;


    public SourceThread(ConnectionHandler2 owner,
                        ProgressOutputStream.TransferInfo request) {
        super();
        this.owner = owner;
        this.request = request;
    }

    @Override
    public void run(){
        Readable service = owner.service;
        int connectionId = request.type;
        String path = request.name;
            ((ConnectionServer)service).connections.get(connectionId).setMessage(-1, path);
    }



}
