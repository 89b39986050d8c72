/*
 * Sorts File objects by lowercased name, comparing them character by character.
 */
package app.share;

import java.io.File;
import java.util.Comparator;

public class FileNameComparator implements Comparator {

    public FileNameComparator() {
    }

    // Case-insensitive comparison of file names, shorter prefix first
    @Override
    public int compare(Object first, Object second) {
        File firstFile = (File) first;
        File secondFile = (File) second;
        String firstName = firstFile.getName().toLowerCase();
        String secondName = secondFile.getName().toLowerCase();
        // Names that differ only in case tie, so "A.txt" and "a.txt" return 0.
        if (firstName.equals(secondName)) {
            return 0;
        }
        int i = 0;
        int length = firstName.length() > secondName.length() ? secondName.length() : firstName.length();
        while (i < length) {
            if (firstName.charAt(i) != secondName.charAt(i)) {
                // The sign comes from the char difference: "a" (97) against "c" (99) gives -2.
                return firstName.charAt(i) - secondName.charAt(i);
            }
            i++;
        }
        // One name is a prefix of the other here, so "doc" sorts before "docs".
        if (firstName.length() > secondName.length()) {
            return 1;
        }
        return -1;
    }
}
