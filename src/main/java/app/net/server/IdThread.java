/*
 * Records which connection the local side is looking at and, when there is one, asks the server to
 * forward that connection's object list of the given type to the local side (-1).
 */
package app.net.server;

import d.a.a.k.transport.Message2.SourceType;

public class IdThread extends Thread{
    public final LocalConnectionHandler owner;
    public final Integer connectionId;
    public final SourceType type;

    public IdThread(LocalConnectionHandler owner,
                    Integer connectionId,
                    SourceType type) {
        super();
        this.owner = owner;
        this.connectionId = connectionId;
        this.type = type;
    }

    @Override
    public void run(){
        // A null id becomes -2, meaning no connection; an explicit -2 is treated the same, so
        // neither case forwards anything.
        owner.lookingConnectionId = connectionId != null ? connectionId : -2;
        if(this.owner.lookingConnectionId != -2){
            ((ConnectionServer) owner.service).forwardObjectList
                    (-1, owner.lookingConnectionId, type);

        }

    }
}
