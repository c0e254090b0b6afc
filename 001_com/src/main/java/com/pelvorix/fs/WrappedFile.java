package com.pelvorix.fs;

import com.pelvorix.fs.impl.local.LocalFileObject;

import java.io.File;

/**
 * Adapts another FileObject under a base path given by the subclass; type, size, time and access
 * come from the wrapped source.
 */
public abstract class WrappedFile extends BaseFileObject {
    private FileObject source = null;

    protected abstract String getBasePath();

    @Override
    protected FileType detectFileType() {
        // Collapses every directory-like type of the source to FOLDER and everything else to FILE.
        return this.source.getFileType().isDirectory() ? FileType.FOLDER : FileType.FILE;
    }

    @Override
    public boolean isAccessible() throws FileSystemException {
        return this.source.isAccessible();
    }

    @Override
    public long lastModified() {
        return this.source.lastModified();
    }

    @Override
    public long length() {
        return this.source.length();
    }

    public WrappedFile(File file) {
        this(new LocalFileObject(file));
    }

    public WrappedFile(FileObject file) {
        this.displayPath = file.getDisplayPath();
        this.source = file;
        this.name = file.getName();
    }

    @Override
    public String getPath() {
        // Lazily builds the path from the base path and the source's display path without its leading character
        if (this.path == null && this.source.getDisplayPath() != null && this.source.getDisplayPath().length() > 0) {
            StringBuilder sb = new StringBuilder();
            sb.append(getBasePath());
            sb.append(this.source.getDisplayPath().substring(1, this.source.getDisplayPath().length()));
            this.path = sb.toString();
        }
        return super.getPath();
    }

    @Override
    public void setName(String name) {
        // Builds the path first so the rename applies to the derived path rather than a null one.
        if (this.path == null) {
            getPath();
        }
        super.setName(name);
    }
}
