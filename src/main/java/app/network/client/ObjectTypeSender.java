/*
 * Thread that queues a code-309 Message2 carrying the chosen source type under "object_type" on
 * the connection's writer.
 */
package app.network.client;

import d.a.a.k.transport.Message2;
import d.a.a.k.transport.Param;

public class ObjectTypeSender extends Thread{

	public final Message2.SourceType objectType;
	public final Integer lookingConnectionId;
	public final ClientConnection connection;

	public ObjectTypeSender(ClientConnection clientConnection, Message2.SourceType objectType, Integer lookingConnectionId) {
		connection = clientConnection;
		this.objectType = objectType;
		this.lookingConnectionId = lookingConnectionId;
	}

	@Override
	public void run() {
		Message2 msg = new Message2(309, Param.create("object_type", objectType));

		// A null id leaves the "lookingConnectionId" key out of params entirely instead of storing
		// a null value.
		if (lookingConnectionId != null)
			msg.addParams(Param.create("lookingConnectionId", lookingConnectionId));

		connection.objectWriter.enqueue(msg);
	}

}
