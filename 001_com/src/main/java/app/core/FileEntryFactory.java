/*
 * Builds LocalFileItem entries that hold a file's parent path, name, size and modification time.
 * Only entries that are not directories are accepted.
 */
package app.core;

import java.io.File;

public class FileEntryFactory extends FileItemProvider {

    @Override
    protected LocalFileItem createEntry(File file) {
        return new LocalFileItem(file.getParent(), file.getName(),
                file.length(), file.lastModified());
    }

    @Override
    protected boolean acceptFile(File file) {
        if (file.isDirectory()) {
            return false;
        }
        return true;
    }
}
