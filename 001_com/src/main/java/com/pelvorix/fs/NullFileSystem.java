/*
 * File system that does nothing: lookups, listings and stream openers return null, and deletion
 * reports false, so callers must handle null results.
 */
package com.pelvorix.fs;

import com.pelvorix.android.util.TypedMap;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;

public class NullFileSystem implements FileSystem {
    @Override
    public List<FileObject> listFiles(FileObject folder, FileObjectFilter filter, TypedMap typedMap) throws FileSystemException {
        return null;
    }

    @Override
    public FileObject getFileInfo(String path) throws FileSystemException {
        return null;
    }

    @Override
    public boolean delete(String path) throws FileSystemException {
        return false;
    }

    /**
     * Answers true for any path, including paths never created, while getFileInfo for the same
     * path still returns null.
     */
    @Override
    public boolean exists(String path) throws FileSystemException {
        return true;
    }

    @Override
    public InputStream openInputStream(String path) throws FileSystemException {
        return null;
    }

    @Override
    public OutputStream openOutputStream(String path, boolean append) throws FileSystemException {
        return null;
    }

    @Override
    public OutputStream createOutputStream(String path, TypedMap typedMap) throws FileSystemException {
        return null;
    }
}
