/*
 * Thread that queues a code-103 Message2 on the connection's writer, adding "password" only when
 * one is given.
 */
package app.network.client;

import d.a.a.k.transport.Message2;
import d.a.a.k.transport.Param;

public class PasswordSender extends Thread{

	public final ClientConnection connection;
	public final String password;

	public PasswordSender(ClientConnection clientConnection, final String password) {
		connection = clientConnection;
		this.password = password;
	}

	@Override
	public void run() {
		// With no writer yet, nothing is queued and the password is dropped.
		if(connection.objectWriter != null) {
			Message2 packet = new Message2(103);
			if (password != null) {
				packet.addParams(Param.create("password", password));
			}

			connection.objectWriter.enqueue(packet);
		}
	}
	
}
