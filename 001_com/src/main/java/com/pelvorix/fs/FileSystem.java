/*
 * Declares the path-based operations a storage backend offers: listing a folder's children through
 * a filter, and looking up, checking and deleting entries. It also declares opening streams for
 * reading, appending, or creating a file with extra options.
 */
package com.pelvorix.fs;

import com.pelvorix.android.util.TypedMap;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;

public interface FileSystem {
    List<FileObject> listFiles(FileObject folder, FileObjectFilter filter, TypedMap typedMap) throws FileSystemException;

    FileObject getFileInfo(String path) throws FileSystemException;

    boolean delete(String path) throws FileSystemException;

    boolean exists(String path) throws FileSystemException;

    InputStream openInputStream(String path) throws FileSystemException;

    OutputStream openOutputStream(String path, boolean append) throws FileSystemException;

    OutputStream createOutputStream(String path, TypedMap typedMap) throws FileSystemException;
}
