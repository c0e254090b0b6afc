package app.core;

import java.io.File;

/**
 * Makes an entry for every file the disk scan finds.
 */
public class DefaultFileProvider extends FileItemProvider {
    @Override
    protected LocalFileItem createItem(File file) {
        return new LocalFileItem(file.getParent(), file.getName(), file.length(), file.lastModified());
    }
}
