package app.core;

import com.pelvorix.fs.FileObject;

/**
 * One file found by the disk scan, as the analyzers keep it: its path, size and modified time,
 * and the file object the result lists show.
 */
public abstract class FileItem {
    protected final long lastModified;

    public FileItem(long lastModified) {
        this.lastModified = lastModified;
    }

    public long getLastModified() {
        return lastModified;
    }

    public abstract String getPath();

    public abstract long getSize();

    public abstract boolean exists();

    public abstract FileObject toFileObject();
}
