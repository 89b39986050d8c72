/*
 * Background drain for a MessageOutputStream queue: writes messages oldest first, removing each
 * only after writeUnshared succeeds.
 */
package d.a.a.k.transport;

import java.io.IOException;

public class MessageWriter extends Thread{

	public final MessageOutputStream stream;

	public MessageWriter(MessageOutputStream stream) {
		this.stream = stream;
	}

	@Override
	public void run() {
		while (!(stream.queue.size() == 0) && !stream.closed) {
			Message2 currentMessage = stream.queue.get(0);

			if(currentMessage != null) {
				try {
					stream.writeUnshared(currentMessage);

					stream.queue.remove(0);
				} catch (IOException e) {
					e.printStackTrace();
					// An IOException marks the stream closed, which ends this loop and keeps any
					// new writer from being started.
					stream.closed = true;
				}
			}

			try {
				sleep(2);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}

		//For minimize active work
		try {
			sleep(10);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}

		// Once the queue is empty this thread ends, and a fresh writer polls again after the 10 ms
		// pause.
		if(!stream.closed)
			new MessageWriter(stream).start();
	}
	
}
