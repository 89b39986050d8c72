package app.share;

import java.io.File;
import java.util.Comparator;

public class FileNameComparator implements Comparator {

    public FileNameComparator() {
    }

    // Case-insensitive comparison of file names, shorter prefix first
    @Override
    public int compare(Object obj, Object obj2) {
        File file = (File) obj;
        File file2 = (File) obj2;
        String lowerCase = file.getName().toLowerCase();
        String lowerCase2 = file2.getName().toLowerCase();
        // Names that differ only in case compare equal.
        if (lowerCase.equals(lowerCase2)) {
            return 0;
        }
        int i = 0;
        int length = lowerCase.length() > lowerCase2.length() ? lowerCase2.length() : lowerCase.length();
        while (i < length) {
            if (lowerCase.charAt(i) != lowerCase2.charAt(i)) {
                // The result is a character difference, so only its sign carries meaning.
                return lowerCase.charAt(i) - lowerCase2.charAt(i);
            }
            i++;
        }
        // When one name is a prefix of the other, the shorter sorts first, e.g. "log" before
        // "logs".
        if (lowerCase.length() > lowerCase2.length()) {
            return 1;
        }
        return -1;
    }
}
