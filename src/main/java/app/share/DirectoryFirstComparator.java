/*
 * Orders File objects by kind alone, directories first; since two entries of the same kind compare
 * as 0, a stable sort keeps whatever order each group already had.
 */
package app.share;

import java.io.File;
import java.util.Comparator;

public class DirectoryFirstComparator implements Comparator {

    public DirectoryFirstComparator() {
    }

    // Directories sort before files; otherwise entries are equal
    @Override
    public int compare(Object first, Object second) {
        File firstFile = (File) first;
        File secondFile = (File) second;
        if (firstFile.isDirectory()) {
            if (secondFile.isDirectory()) {
                return 0;
            }
            return -1;
        } else if (secondFile.isDirectory()) {
            return 1;
        } else {
            return 0;
        }
    }
}
