package com.pelvorix.fs.impl.ftp;

import com.pelvorix.android.pop.FexApplication;
import com.pelvorix.android.util.TypedMap;
import com.pelvorix.fs.FileObjectFilter;
import com.pelvorix.fs.FileObject;
import com.pelvorix.fs.FileSystemException;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;

import app.core.WebDavClient;

/** webdav:// and webdavs:// servers through the program's WebDavClient (sardine). */
public class WebDavRemoteFileSystem extends RemoteFileSystem {

    @Override
    public List<FileObject> listFiles(FileObject folder, FileObjectFilter filter, TypedMap typedMap) throws FileSystemException {
        String path = folder.getPath();
        return WebDavClient.listFiles(path.endsWith("/") ? path : path + "/", filter);
    }

    @Override
    public FileObject getFileInfo(String path) throws FileSystemException {
        return WebDavClient.getRemoteFile(path);
    }

    @Override
    public boolean exists(String path) throws FileSystemException {
        return WebDavClient.exists(path);
    }

    @Override
    public boolean delete(String path) throws FileSystemException {
        return WebDavClient.deleteFile(FexApplication.getInstance(), path);
    }

    @Override
    public boolean mkdir(String path) throws FileSystemException {
        return WebDavClient.createDirectory(path);
    }

    @Override
    public boolean rename(String from, String to) throws FileSystemException {
        return WebDavClient.renameFile(from, to);
    }

    @Override
    public InputStream openInputStream(String path) throws FileSystemException {
        return WebDavClient.openInputStream(path, 0, null);
    }

    @Override
    public OutputStream openOutputStream(String path, boolean append) throws FileSystemException {
        if (append) {
            throw new FileSystemException("WebDAV can't append: " + path);
        }
        return WebDavClient.openOutputStream(path, -1);
    }
}
