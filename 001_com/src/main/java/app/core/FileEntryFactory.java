package app.core;

import java.io.File;

public class FileEntryFactory extends FileProvider2 {

    @Override
    protected FileEntry2 createEntry(File file) {
        return new FileEntry2(file.getParent(), file.getName(),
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
