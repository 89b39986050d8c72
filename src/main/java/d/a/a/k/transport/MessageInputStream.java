package d.a.a.k.transport;

import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;

public class MessageInputStream extends ObjectInputStream{

    public MessageInputStream(InputStream in) throws IOException {
		super(in);
	}
    
	public Message2 readMessage() throws IOException, ClassNotFoundException {
		try {
			Object obj = readUnshared();

			Log.wtf("InPack", obj+"");

			return (Message2) obj;
		} catch (Throwable t) {
			throw sneakyThrow(t);
		}
	}

	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		throw (T) thrown;
	}

}
