/*
 * Describes one entry reached over ADB from a connector entry record. Size, modification time,
 * permissions and symlink target are read from that record, while existence is checked live
 * through the shared AdbFileSystem instance.
 */
package com.pelvorix.fs.impl.adb;

import com.pelvorix.fs.BaseFileObject;
import com.pelvorix.fs.FileSystemException;
import com.pelvorix.fs.FileType;

import app.core.AdbFileSystem;

public class AdbFile extends BaseFileObject {
    private AdbConnector.AdbEntry info;

    /**
     * Both the cached and the plain modified-time getters return 0; only lastModified reads the
     * record's time.
     */
    @Override
    public long getCachedModifiedTime() {
        return 0;
    }

    /**
     * Type is FILE for every entry, regardless of what the record holds.
     */
    @Override
    public FileType getFileType() {
        return FileType.FILE;
    }

    @Override
    public long getModifiedTime() {
        return 0;
    }

    @Override
    protected boolean isCopyable() {
        return true;
    }

    /**
     * Entries can be copied and renamed but not moved.
     */
    @Override
    protected boolean isMovable() {
        return false;
    }

    @Override
    protected boolean isRenamable() {
        return true;
    }

    public AdbFile(AdbConnector.AdbEntry entry) {
        super(AdbConnector.getEntryPath(entry));
        this.info = entry;
        setName(this.info.name);
    }

    public String getRemotePath() {
        return this.info.remotePath;
    }

    @Override
    public boolean isAccessible() throws FileSystemException {
        try {
            // Any failure of the remote check, checked or unchecked, is wrapped in
            // FileSystemException.
            return AdbFileSystem.getInstance().exists(getDisplayPath());
        } catch (Exception e) {
            throw new FileSystemException(e);
        }
    }

    @Override
    public long lastModified() {
        return this.info.modifiedTime;
    }

    @Override
    public long length() {
        return this.info.size;
    }

    @Override
    protected FileType detectFileType() {
        return FileType.FILE;
    }

    public int getPermissions() {
        return this.info.permissions;
    }

    public String getSymlinkTarget() {
        return this.info.symlinkTarget;
    }
}
