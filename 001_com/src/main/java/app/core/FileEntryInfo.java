/*
 * Holds a file's name, size and directory flag, none of which can change after construction; the
 * name length is computed once, when the object is built.
 */
package app.core;

/**
 * Compact file metadata holder.
 */
public class FileEntryInfo implements ManagedResource {
    private final boolean directory;    // directory flag
    private final long size;
    private final int nameLength;
    private final String name;          // must not be null
    public String getName()
    {
        return name;
    }
    public int getNameLength() {
        return nameLength;
    }
    public long getSize() {
        return size;
    }
    public boolean isDirectory()
    {
        return directory;
    }
    public FileEntryInfo(boolean isDir, long fileSize, String filename) {
        this.directory = isDir;
        this.size = fileSize;
        // Calling length() here means a null filename throws NullPointerException at construction.
        this.nameLength = filename.length();
        this.name = filename;
    }

}
