/*
 * FileItem for a local file, built from either a full path or a parent directory plus a name. Each
 * constructor sets one form and leaves the other null, and the path and display name come from
 * whichever is set. The File is created on first use and cached.
 */
package app.core;

import java.io.File;

public class LocalFileItem extends FileItem {
    private File file;
    private final String fullPath;
    private final String fileName;
    private final String parentDir;
    private final long size;

    public LocalFileItem(String str, long size, long lastModified) {
        super(lastModified);
        this.fullPath = str;
        this.parentDir = null;
        this.fileName = null;
        this.size = size;
    }

    public final File getFile() {
        // The first call fixes the File, since the path fields never change.
        if (this.file == null) {
            this.file = new File(getPath());
        }
        return this.file;
    }

    public final long getSize() {
        return this.size;
    }

    public final String getDisplayName() {
        if (this.fileName != null) {
            return this.fileName;
        }
        return com.pelvorix.android.util.PathUtils2.getFileName(this.fullPath);
    }

    @Override
    public final String getPath() {
        if (this.fullPath != null) {
            return this.fullPath;
        }
        // With parent "/sdcard/DCIM" and name "a.jpg" this gives "/sdcard/DCIM/a.jpg", since
        // separatorChar is '/' on Android.
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append(this.parentDir);
        stringBuilder.append(File.separatorChar);
        stringBuilder.append(this.fileName);
        return stringBuilder.toString();
    }

    public LocalFileItem(String str, String str2, long size, long lastModified) {
        super(lastModified);
        this.fullPath = null;
        this.parentDir = str;
        this.fileName = str2;
        this.size = size;
    }

    @Override
    public boolean exists() {
        // Size is the value given at construction, but existence is checked on disk at each call.
        return getFile().exists();
    }

    @Override
    public com.pelvorix.fs.FileObject toFileObject() {
        return new com.pelvorix.fs.impl.local.LocalFileObject(getFile());
    }
}
