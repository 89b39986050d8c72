/*
 * Plain FileInputStream over a File, adding no behaviour of its own.
 */
package d.a.a.k.transport;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;

public class FileInput extends FileInputStream{

	public FileInput(File file) throws FileNotFoundException {
		super(file);
	}
	
}
