/*
 * Presents an AdbFileObject as a base file object. Its path comes from AdbConnector, and
 * modification times, size, access checks and feature support are forwarded to the wrapped target.
 */
package com.pelvorix.fs.impl.adb;

import com.pelvorix.fs.BaseFileObject;
import com.pelvorix.fs.FileSystemException;
import com.pelvorix.fs.FileType;

import app.core.AdbFileObject;

public class AdbWrappedFile extends BaseFileObject {
    private AdbFileObject target = null;

    @Override
    public boolean supports(int i) {
        return this.target.supports(i);
    }

    @Override
    public long getCachedModifiedTime() {
        return this.target.getCachedModifiedTime();
    }

    /**
     * Returns the stored type, so the ADB_FOLDER set in the constructor wins over the target's
     * FOLDER.
     */
    @Override
    public FileType getFileType() {
        return super.getFileType();
    }

    @Override
    public long getModifiedTime() {
        return this.target.getModifiedTime();
    }

    @Override
    protected FileType detectFileType() {
        return this.target.getFileType();
    }

    @Override
    public boolean isAccessible() throws FileSystemException {
        return this.target.isAccessible();
    }

    @Override
    public long lastModified() {
        return this.target.lastModified();
    }

    @Override
    public long length() {
        return this.target.length();
    }

    public AdbWrappedFile(AdbFileObject file) {
        super(AdbConnector.getFilePath(file));
        this.target = file;
        setName(this.target.getName());
        // Folders are retyped as ADB_FOLDER; other types keep whatever the base class holds.
        if (this.target.getFileType().equals(FileType.FOLDER)) {
            setFileType(FileType.ADB_FOLDER);
        }
    }
}
