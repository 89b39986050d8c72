package app.net.server;

import d.a.a.k.api.Readable;
import d.a.a.k.transport.Message2;
import d.a.a.k.transport.Message2.SourceType;

public class LookupThread extends Thread{
    public final ConnectionHandler2 owner;
    public final Message2 message;

    public LookupThread(ConnectionHandler2 owner,
                        Message2 message) {
        super();
        this.owner = owner;
        this.message = message;
    }

    @Override
    public void run(){
            Readable service = owner.service;
            int connectionId = (Integer) message.params.get("lookingConnectionId");
            SourceType type = (SourceType)
                    message.params.get("object_type");
            String object = (String) message.params.get("object");

            ((ConnectionServer)service).connections.get(connectionId).
                    sendEvent(-1, type, object);
    }
}
