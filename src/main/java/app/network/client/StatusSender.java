/*
 * Thread that queues a code-305 Message2 carrying only this client's username as "name", built by
 * ConnectionInfo.buildMessage.
 */
package app.network.client;

import d.a.a.k.transport.ConnectionInfo;

public class StatusSender extends Thread{

	public final ClientConnection connection;

	public StatusSender(ClientConnection clientConnection) {
		connection = clientConnection;
	}

	@Override
	public void run() {
		connection.objectWriter.enqueue(ConnectionInfo.buildMessage(305,  null, connection.settings.getUsername(), null));
	}
	
}
