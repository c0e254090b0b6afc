package app.core;

import java.io.File;

/**
 * Makes an entry for every file the disk scan finds.
 */
public class DefaultFileProvider extends FileProvider2 {
    @Override
    protected FileEntry2 createItem(File file) {
        return new FileEntry2(file.getParent(), file.getName(), file.length(), file.lastModified());
    }
}
