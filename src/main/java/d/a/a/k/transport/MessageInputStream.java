/*
 * Reads Message2 packets from an object stream while refusing any class outside a fixed list of
 * allowed types.
 */
package d.a.a.k.transport;

import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectStreamClass;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import app.net.server.ConnectionHandler;
import app.ui.MessageInfo;

public class MessageInputStream extends ObjectInputStream{

    public MessageInputStream(InputStream in) throws IOException {
		super(in);
	}
    
	// The types that packets carry; a class outside this list is refused before it is built
	private static final List<String> PACKET_TYPES = Arrays.asList(Message2.class.getName(),
			Message2.SourceType.class.getName(), AppItem.class.getName(), MessageInfo.class.getName(),
			ConnectionHandler.ConnectionState.class.getName(), HashMap.class.getName(), ArrayList.class.getName(),
			Number.class.getName(), Integer.class.getName(), Long.class.getName(), Boolean.class.getName(),
			Enum.class.getName(), byte[].class.getName(), int[].class.getName());

	/**
	 * Called for every class descriptor in the stream, superclasses included, which is why Number
	 * and Enum are listed alongside Integer, Long and the enums; Strings are written without a
	 * class descriptor and need no entry.
	 */
	@Override
	protected Class<?> resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException {
		if (!PACKET_TYPES.contains(desc.getName()))
			throw new InvalidClassException(desc.getName(), "not a packet type");
		return super.resolveClass(desc);
	}

	/**
	 * Reads one object with readUnshared, logs its toString, then casts it; an object that is not
	 * a Message2 raises ClassCastException.
	 */
	public Message2 readMessage() throws IOException, ClassNotFoundException {
		try {
			Object packet = readUnshared();

			Log.wtf("InPack", packet+"");

			return (Message2) packet;
		} catch (Throwable t) {
			// Any Throwable, including the InvalidClassException from resolveClass, leaves this
			// method unchanged and unwrapped.
			throw sneakyThrow(t);
		}
	}

	/**
	 * Uses erased generics to throw a checked exception without declaring it; the RuntimeException
	 * return type is never produced and only lets callers write throw.
	 */
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		throw (T) thrown;
	}

}
