package com.pelvorix.fs.impl.ftp;

import android.content.Context;

import com.pelvorix.android.pop.FexApplication;
import com.pelvorix.android.util.PathUtils2;
import com.pelvorix.android.util.TypedMap;
import com.pelvorix.fenlerex.explorer.netfs.INetFileSystem;
import com.pelvorix.fenlerex.explorer.netfs.NetFileInfo;
import com.pelvorix.fs.FileObjectFilter;
import com.pelvorix.fs.FileObject;
import com.pelvorix.fs.FileSystemException;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import app.core.RemoteFile;

/**
 * A cloud drive account's files, "onedrive://account:password@/dir/name", through the program's
 * INetFileSystem of that drive (account and password from the path).
 */
public class NetDiskRemoteFileSystem extends RemoteFileSystem {
    private final INetFileSystem fs;

    public NetDiskRemoteFileSystem(INetFileSystem fs) {
        this.fs = fs;
    }

    /** The drive's file system, keeping its tokens and cache in the app's folders. */
    public INetFileSystem getNetFileSystem() {
        Context context = FexApplication.getInstance();
        fs.setConfigDir(context.getCacheDir().getPath(), context.getFilesDir().getPath());
        return fs;
    }

    private static String user(String path) {
        return PathUtils2.getUserName(path);
    }

    private static String password(String path) {
        return PathUtils2.getPassword(path);
    }

    private static FileObject entry(String path, NetFileInfo info) {
        return new RemoteFile(path, info.size, info.lastModifiedTime, info.isDirectory);
    }

    @Override
    public List<FileObject> listFiles(FileObject folder, FileObjectFilter filter, TypedMap typedMap) throws FileSystemException {
        String path = folder.getPath();
        Map<String, NetFileInfo> files = getNetFileSystem().listFiles(user(path), password(path), remote(path), true, null, null);
        if (files == null) {
            throw new FileSystemException("Cannot list " + PathUtils2.stripCredentials(path));
        }
        List<FileObject> list = new ArrayList<>();
        for (NetFileInfo info : files.values()) {
            FileObject entry = entry(child(folder, info.name), info);
            if (filter == null || filter.accept(entry)) {
                list.add(entry);
            }
        }
        return list;
    }

    /** The entry as last listed, else as its folder lists it now; null when it is not there. */
    @Override
    public FileObject getFileInfo(String path) throws FileSystemException {
        if ("/".equals(remote(path))) {
            return new RemoteFile(path, 0, 0, true);
        }
        NetFileInfo info = getNetFileSystem().getFileInfo(user(path), password(path), remote(path), false);
        if (info == null) {
            info = fs.getFileInfo(user(path), password(path), remote(path), true);
        }
        return info == null ? null : entry(path, info);
    }

    @Override
    public boolean delete(String path) throws FileSystemException {
        return getNetFileSystem().deleteFile(user(path), password(path), remote(path));
    }

    @Override
    public boolean mkdir(String path) throws FileSystemException {
        return getNetFileSystem().mkDirs(user(path), password(path), remote(path));
    }

    @Override
    public boolean rename(String from, String to) throws FileSystemException {
        return getNetFileSystem().renameFile(user(from), password(from), remote(from), remote(to));
    }

    @Override
    public InputStream openInputStream(String path) throws FileSystemException {
        InputStream in = getNetFileSystem().getFileInputStream(user(path), password(path), remote(path), 0);
        if (in == null) {
            throw new FileSystemException("Cannot read " + PathUtils2.stripCredentials(path));
        }
        return in;
    }

    /** An upload of unknown size, sent as the caller writes it. */
    @Override
    public OutputStream openOutputStream(String path, boolean append) throws FileSystemException {
        OutputStream out = append ? null : getNetFileSystem().getFileOutputStream(user(path), password(path), remote(path), -1, true);
        if (out == null) {
            throw new FileSystemException("Cannot write " + PathUtils2.stripCredentials(path));
        }
        return out;
    }

    /** A link others can open the file at, or null when the drive gives none. */
    public String getShareLink(String path) {
        return getNetFileSystem().createShare(user(path), password(path), remote(path), null);
    }
}
