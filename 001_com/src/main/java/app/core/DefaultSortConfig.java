package app.core;

import com.pelvorix.fs.FileObject;

/**
 * Sorts by name, folders before files.
 */
public class DefaultSortConfig extends FileBrowserHost {

    public DefaultSortConfig(boolean ascending) {
        super(!ascending);
    }

    @Override
    public int compare(FileObject a, FileObject b) {
        boolean d1 = isDirectory(a);
        boolean d2 = isDirectory(b);
        if (d1 != d2) {
            return d1 ? -1 : 1;
        }
        return compareNames(getSortName(a), getSortName(b));
    }
}
