/*
 * Holds a connection's id, name and state and turns them into Message2 packets under the keys
 * "connectionId", "name" and "state".
 */
package d.a.a.k.transport;

import app.net.server.ConnectionHandler;

public class ConnectionInfo {

	public int connectionId;
	public String name;
	public ConnectionHandler.ConnectionState state;

	public ConnectionInfo(int connectionId, String name, ConnectionHandler.ConnectionState state) {
		this.connectionId = connectionId;
		this.name = name;
		this.state = state;
	}

	/**
	 * Every argument may be null and a null one is left out, so buildMessage(305, null, "x", null)
	 * yields params holding only "name".
	 */
	public static Message2 buildMessage(int code, Integer connectionId, String name, ConnectionHandler.ConnectionState state ){
		Message2 msg = new Message2(code);

		if (connectionId != null)
			msg.params.put("connectionId", connectionId);

		if (name != null)
			msg.addParams(Param.create("name", name));

		if (state != null)
			msg.addParams(Param.create("state", state));

		return msg;
	}

	/**
	 * Unlike buildMessage, connectionId is always written because it is a primitive; name and
	 * state are still skipped when null.
	 */
	public static Message2 toMessage(int code, ConnectionInfo info){
		Message2 msg = new Message2(code, Param.create("connectionId", info.connectionId));

		if (info.name != null)
			msg.addParams(Param.create("name", info.name));

		if (info.state != null)
			msg.addParams(Param.create("state", info.state));

		return msg;
	}

}
