/*
 * Key and Serializable value pair that Message2.addParams copies into its params map.
 */
package d.a.a.k.transport;

import java.io.Serializable;

public class Param {

	public String key;
	public Serializable value;

	public Param(String key, Serializable data) {
		this.key = key;
		this.value = data;
	}

	public static Param create(String key, Serializable data){
		return new Param(key, data);
	}
	
}
