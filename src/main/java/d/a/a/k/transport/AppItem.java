/*
 * Holds an app's name, package name, version string and icon drawable in public mutable fields set
 * by the constructor.
 */
package d.a.a.k.transport;

import android.graphics.drawable.BitmapDrawable;

import java.io.Serializable;

public class AppItem implements Serializable {
	public String name;
	public String packageName;
	public String version;
	public BitmapDrawable icon;

	public AppItem(String name, String packageName, String version, BitmapDrawable icon) {
		this.name = name;
		this.packageName = packageName;
		this.version = version;
		this.icon = icon;
	}
}
