/*
 * Raw Comparator that orders File objects by modification time; compare casts both arguments, so
 * anything other than a File throws ClassCastException.
 */
package unnamed;

import java.io.File;
import java.util.Comparator;

public class FileTimeComparator implements Comparator {
    public int compare(Object o1, Object o2) {
        return compareByModified((File)o1, (File)o2);
    }

    public int compareByModified(File fi1, File fi2) {
        // Newer files sort first. Equal times return 0.
        return (fi1.lastModified() < fi2.lastModified()) ? 1 : (fi1.lastModified() > fi2.lastModified()) ? -1 : 0;
    }

}
