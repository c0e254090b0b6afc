/*
 * Contract for entries in the file system layer. It covers path and display path, size and times,
 * type, sort order, capability checks by command code, a writable flag and a string-keyed extras
 * map.
 */
package com.pelvorix.fs;

public interface FileObject {

    long getModifiedTime();

    long getCachedModifiedTime();

    void setSortOrder(int order);

    String getDisplayPath();

    boolean isDirectory();

    boolean supports(int command);

    String getName();

    String getPath();

    boolean isWritable();

    int getSortOrder();

    Object getExtra(String key);

    Object putExtra(String key, Object obj);

    boolean isAccessible() throws FileSystemException;

    long lastModified();

    long length();

    FileType getFileType();

    void setWritable(boolean writeable);

    void setFileType(FileType fileType);

    void setName(String newName);
}
