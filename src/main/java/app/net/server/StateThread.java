/*
 * Broadcasts the local connection state to the server with sender id -1.
 */
package app.net.server;

public class StateThread extends Thread{
    public final LocalConnectionHandler owner;


    public StateThread(LocalConnectionHandler owner) {
        super();
        this.owner = owner;
    }

    @Override
    public void run() {

        ((ConnectionServer) owner.service).broadcastState
                        (-1, owner.connectionState);

    }
}
