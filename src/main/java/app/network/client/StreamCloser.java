/*
 * Thread that closes the connection's socket; an IOException from close is only printed, not
 * passed on.
 */
package app.network.client;

import java.io.IOException;

public class StreamCloser extends Thread{

	public final ClientConnection connection;

	public StreamCloser(ClientConnection clientConnection) {
		connection = clientConnection;
	}

	@Override
	public void run() {
		try {
			connection.socket.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
}
