/*
 * Local file list item whose toFileObject wraps the underlying File in a new LocalFileObject,
 * creating a new one on every call.
 */
package app.core;

import com.pelvorix.fs.FileObject;

public class FileEntry3 extends LocalFileItem {

    public FileEntry3(String path, String name, long size, long lastModified) {
        super(path, name, size, lastModified);
    }

    public FileEntry3(String path, long size, long lastModified) {
        super(path, size, lastModified);
    }

    @Override
    public FileObject toFileObject() {
        return new com.pelvorix.fs.impl.local.LocalFileObject(getFile());
    }
}
