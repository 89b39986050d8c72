/*
 * Object output stream whose messages go into a synchronized queue that a MessageWriter thread,
 * started by the constructor, drains to the underlying stream.
 */
package d.a.a.k.transport;

import android.util.Log;

import java.io.IOException;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class MessageOutputStream extends ObjectOutputStream {

	public List<Message2> queue = Collections.synchronizedList(new ArrayList<>());
	public boolean closed = false;

	public MessageOutputStream(OutputStream out) throws IOException {
		super(out);

		new MessageWriter(this).start();
	}

	public void sendCode(Integer code){
		enqueue(new Message2(code));
	}

	public boolean enqueue(Message2 message){
		Log.wtf("OutPack", ""+message);

		queue.add(message);

		// contains compares by identity here, so it can be false when the writer has already
		// written and removed this message.
		boolean contains = queue.contains(message);
		if(!contains)
			System.out.println("not contains");

		return contains;
	}

}
