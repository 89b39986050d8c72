/*
 * Packet sent over the object streams: an integer code plus a map of named Serializable values,
 * built from Param pairs.
 */
package d.a.a.k.transport;

import java.io.Serializable;
import java.util.HashMap;

public class Message2 implements Serializable {

	public HashMap<String, Object> params = new HashMap<>();
	public Integer code;

	public Message2() {
	}

	public Message2(int code, Param... list) {
		this.code = code;

		addParams(list);
	}

	/**
	 * A later Param with the same key overwrites the earlier value, as HashMap.put does.
	 */
	public void addParams(Param... list) {
		for (Param element : list) {
			params.put(element.key, element.value);
		}
	}

	/**
	 * The cast is unchecked, so a wrong target type fails with ClassCastException only where the
	 * result is assigned.
	 */
	public <T> T getParam(String key) {
		return (T) params.get(key);
	}

	@Override
	public String toString() {
		StringBuilder builder = new StringBuilder();
		builder.append(code).append(",");

		// Keys come out in HashMap iteration order with no fixed sequence, e.g. "307,message:hi"
		// for a one-param packet.
		Object[] keyset = params.keySet().toArray();
		for (int i = 0; i < keyset.length; i++) {
			String key = (String) keyset[i];
			Object value = params.get(key);

			// Passwords are masked so they never end up in the packet logs
			builder.append(key).append(":").append("password".equals(key) ? "***" : value);

			if (i < keyset.length - 1)
				builder.append(",");
		}

		return builder.toString();
	}

	public static enum SourceType implements Serializable{
		FILE, APP
	}
	
}
