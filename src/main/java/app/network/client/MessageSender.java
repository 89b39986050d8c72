/*
 * Thread that sends one chat text: run wraps the string under key "message" in a code-307 Message2
 * and queues it on the connection's writer.
 */
package app.network.client;

import d.a.a.k.transport.Message2;
import d.a.a.k.transport.Param;

public class MessageSender extends Thread{

	public final ClientConnection connection;
	public final String message;

	public MessageSender(ClientConnection clientConnection, final String message) {
		connection = clientConnection;
		this.message = message;
	}

	@Override
	public void run() {
		connection.objectWriter.enqueue(new Message2(307, Param.create("message",message)));
	}
	
}
