package com.pelvorix.fs.impl.ftp;

import com.pelvorix.android.pop.FexApplication;
import com.pelvorix.android.util.PathUtils2;
import com.pelvorix.android.util.TypedMap;
import com.pelvorix.fs.FileObjectFilter;
import com.pelvorix.fs.FileObject;
import com.pelvorix.fs.FileSystemException;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;

import app.core.SmbFileSystem;

/** smb:// servers through the program's SmbFileSystem (smbj, with jcifs for the list of shares). */
public class SmbRemoteFileSystem extends RemoteFileSystem {

    /** SmbFileSystem's form of a path: with "user:password@" (empty for a guest). */
    private static String smb(String path) {
        return PathUtils2.getUserName(path) != null ? path : "smb://:@" + path.substring("smb://".length());
    }

    @Override
    public List<FileObject> listFiles(FileObject folder, FileObjectFilter filter, TypedMap typedMap) throws FileSystemException {
        String path = folder.getPath();
        // SmbFileSystem names the entries folder + name
        List<FileObject> files = SmbFileSystem.listFiles(smb(path.endsWith("/") ? path : path + "/"), filter);
        if (files == null) {
            throw new FileSystemException("Cannot list " + PathUtils2.stripCredentials(path));
        }
        return files;
    }

    @Override
    public FileObject getFileInfo(String path) throws FileSystemException {
        return SmbFileSystem.getFileObject(smb(path));
    }

    @Override
    public boolean exists(String path) throws FileSystemException {
        return SmbFileSystem.exists(smb(path));
    }

    @Override
    public boolean delete(String path) throws FileSystemException {
        return SmbFileSystem.deleteFile(FexApplication.getInstance(), smb(path));
    }

    @Override
    public boolean mkdir(String path) throws FileSystemException {
        return SmbFileSystem.mkDirs(smb(path));
    }

    @Override
    public boolean rename(String from, String to) throws FileSystemException {
        return SmbFileSystem.renameFile(smb(from), smb(to));
    }

    @Override
    public InputStream openInputStream(String path) throws FileSystemException {
        InputStream in = SmbFileSystem.getFileInputStream(smb(path), 0);
        if (in == null) {
            throw new FileSystemException("Cannot read " + PathUtils2.stripCredentials(path));
        }
        return in;
    }

    @Override
    public OutputStream openOutputStream(String path, boolean append) throws FileSystemException {
        return append ? SmbFileSystem.openFileOutputStream(smb(path), SmbFileSystem.getFileLength(smb(path)))
                : SmbFileSystem.getFileOutputStream(smb(path));
    }
}
