/*
 * File object whose shown name can differ from its path; without a display name, the last path
 * segment is used instead.
 */
package com.pelvorix.fs;

import com.pelvorix.android.util.PathUtils2;

public class NamedFile extends BaseFileObject {
    protected String displayName;

    /**
     * Type detection always reports a folder; the type given to a constructor goes to the base
     * class separately.
     */
    @Override
    protected FileType detectFileType() {
        return FileType.FOLDER;
    }

    @Override
    public String getName() {
        String name = this.displayName;
        return name != null ? name : PathUtils2.getFileName(this.path);
    }

    /**
     * Always reports the entry as not accessible.
     */
    @Override
    public boolean isAccessible() throws FileSystemException {
        return false;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    /**
     * Writes the inherited length field directly.
     */
    public void setLength2(long length) {
        this.length = length;
    }

    public NamedFile(String path) {
        super(path, FileType.FOLDER);
    }

    public NamedFile(String path, FileType fileType) {
        super(path, fileType);
    }

    public NamedFile(String path, FileType fileType, String displayName) {
        super(path, fileType);
        this.displayName = displayName;
    }

    public NamedFile(String path, String displayPath, FileType fileType, String displayName) {
        super(path, displayPath, fileType);
        this.displayName = displayName;
    }
}
