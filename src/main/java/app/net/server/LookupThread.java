/*
 * Serves the local side's request for a picture held by another connection. It reads the
 * connection id, type and object from the message and asks that connection's callback for the
 * picture, naming the local side (-1) as the one asking.
 */
package app.net.server;

import d.a.a.k.api.ServiceCallback;
import d.a.a.k.transport.Message2;
import d.a.a.k.transport.Message2.SourceType;

public class LookupThread extends Thread{
    public final LocalConnectionHandler owner;
    public final Message2 message;

    public LookupThread(LocalConnectionHandler owner,
                        Message2 message) {
        super();
        this.owner = owner;
        this.message = message;
    }

    @Override
    public void run(){
            int connectionId = (Integer) message.params.get("lookingConnectionId");
            SourceType type = (SourceType)
                    message.params.get("object_type");
            String object = (String) message.params.get("object");

            // SparseArray.get returns null for an id not present, the case the next line covers by
            // replying to -1 with null.
            ServiceCallback source = ((ConnectionServer) owner.service).connections.get(connectionId);
            // a picture asked of a user who left is answered as a missing one
            if (source == null) ((ConnectionServer) owner.service).relayDataInts(-1, null);
            else source.
                    requestPicture(-1, type, object);
    }
}
