package com.pelvorix.fs;

/**
 * What a file system reports about one entry (stat): plain fields that each back end fills in.
 */
public class FileInfo {

    public String name;
    public String path;
    public long size;
    public long lastModified;
    public long createTime;
    public boolean isDirectory;
    public boolean isLink;
    public String linkTarget;
    public boolean readable = true;
    public boolean writable = true;
    public boolean readOnly;
    public boolean hidden;
    public String permissions;
    public int fileCount;
    public int folderCount;

    public FileInfo(String path) {
        this.path = path;
        this.name = com.pelvorix.android.util.PathUtils2.getFileName(path);
    }

    public String getName() {
        return name;
    }

    public String getDisplayPath() {
        return path;
    }

    public FileType getFileType() {
        return isDirectory ? FileType.FOLDER : FileType.FILE;
    }
}
