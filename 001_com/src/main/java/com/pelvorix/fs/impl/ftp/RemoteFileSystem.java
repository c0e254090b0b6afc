package com.pelvorix.fs.impl.ftp;

import com.pelvorix.android.util.PathUtils2;
import com.pelvorix.android.util.TypedMap;
import com.pelvorix.fs.FileObject;
import com.pelvorix.fs.FileSystem;
import com.pelvorix.fs.FileSystemException;

import java.io.OutputStream;

/**
 * A server's file system reached by a path "scheme://user:password@host:port/dir/name": FileSystem's
 * operations, and the folder and rename calls that FileSystemManager also hands on.
 */
public abstract class RemoteFileSystem implements FileSystem {

    public abstract boolean mkdir(String path) throws FileSystemException;

    public abstract boolean rename(String from, String to) throws FileSystemException;

    @Override
    public boolean exists(String path) throws FileSystemException {
        return getFileInfo(path) != null;
    }

    @Override
    public OutputStream createOutputStream(String path, TypedMap typedMap) throws FileSystemException {
        return openOutputStream(path, false);
    }

    /** The path of the entry named name in folder. */
    protected static String child(FileObject folder, String name) {
        String path = folder.getPath();
        return (path.endsWith("/") ? path : path + "/") + name;
    }

    /** The folder part of a path on the server ("/a" for "/a/b"). */
    protected static String parentOf(String remote) {
        String trimmed = remote.endsWith("/") && remote.length() > 1 ? remote.substring(0, remote.length() - 1) : remote;
        int slash = trimmed.lastIndexOf('/');
        return slash <= 0 ? "/" : trimmed.substring(0, slash);
    }

    /** The path on the server, its names as they stand, without a trailing slash except for the root. */
    protected static String remote(String path) {
        String remote = PathUtils2.getRemotePath(path);
        return remote.length() > 1 && remote.endsWith("/") ? remote.substring(0, remote.length() - 1) : remote;
    }

    protected static int port(String path, int defaultPort) {
        int port = PathUtils2.getPort(path);
        return port > 0 ? port : defaultPort;
    }
}
