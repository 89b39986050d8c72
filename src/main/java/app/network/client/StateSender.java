/*
 * Thread that queues a code-305 Message2 holding the given connection state under key "state"; a
 * null state is still put into params.
 */
package app.network.client;

import app.net.server.ConnectionHandler;
import d.a.a.k.transport.Message2;
import d.a.a.k.transport.Param;

public class StateSender extends Thread {

	public final ClientConnection connection;
	public final ConnectionHandler.ConnectionState state;

	public StateSender(ClientConnection clientConnection, ConnectionHandler.ConnectionState state) {
		connection = clientConnection;
		this.state = state;
	}

	@Override
	public void run() {
		connection.objectWriter.enqueue(new Message2(305, Param.create("state", state)));
	}

}
