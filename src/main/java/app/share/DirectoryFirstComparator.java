package app.share;

import java.io.File;
import java.util.Comparator;

public class DirectoryFirstComparator implements Comparator {

    public DirectoryFirstComparator() {
    }

    // Directories sort before files; otherwise entries are equal
    @Override
    public int compare(Object obj, Object obj2) {
        File file = (File) obj;
        File file2 = (File) obj2;
        // Ties return 0, so a stable sort keeps the existing order among directories and among
        // files.
        if (file.isDirectory()) {
            if (file2.isDirectory()) {
                return 0;
            }
            return -1;
        } else if (file2.isDirectory()) {
            return 1;
        } else {
            return 0;
        }
    }
}
