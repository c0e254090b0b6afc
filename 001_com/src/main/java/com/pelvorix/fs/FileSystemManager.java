package com.pelvorix.fs;

import android.content.Context;
import android.net.Uri;

import com.pelvorix.android.pop.FexApplication;

import com.pelvorix.android.util.PathUtils2;
import com.pelvorix.fs.impl.local.LocalFile;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;

/**
 * One entry point for file operations by path: local paths go to LocalFile (java.io), content://
 * uris to ContentUriFile; a path of another scheme throws FileSystemException until a back end
 * for it is in the build.
 */
public class FileSystemManager {

    private static FileSystemManager instance;

    public static synchronized FileSystemManager getInstance() {
        if (instance == null) {
            instance = new FileSystemManager();
        }
        return instance;
    }

    public static FileSystemManager getInstance(Context context) {
        return getInstance();
    }

    public static FileSystemManager fromContext(Context context) {
        return getInstance();
    }

    public static FileSystemManager forContext(Context context) {
        return getInstance();
    }

    public static FileSystemManager get(Context context) {
        return getInstance();
    }

    public static FileSystemManager getManager(Context context) {
        return getInstance();
    }

    public static FileSystemManager getDefaultSystem() {
        return getInstance();
    }

    private static String local(String path) throws FileSystemException {
        String local = PathUtils2.toLocalPath(path);
        if (local == null) {
            throw new FileSystemException("Unsupported path: " + path);
        }
        return local;
    }

    public List<FileInfo2> listFiles(FileInfo2 folder, boolean noCache, FileFilter2 filter) throws FileSystemException {
        return LocalFile.listFiles(local(folder.getPath()), filter);
    }

    public List<FileInfo2> listFiles(String path, boolean noCache) throws FileSystemException {
        return LocalFile.listFiles(local(path), FileFilter2.ACCEPT_ALL);
    }

    public List<FileInfo2> listFiles(String path) throws FileSystemException {
        return listFiles(path, false);
    }

    /** What the file system reports about path (stat), or null when nothing is there. */
    public FileInfo getFileInfo(String path) throws FileSystemException {
        return LocalFile.getFileInfo(local(path));
    }

    private static ContentUriFile content(String path) {
        return PathUtils2.isContentPath(path)
                ? ContentUriFile.fromUri(FexApplication.getInstance().getContentResolver(), Uri.parse(path)) : null;
    }

    /** The entry for path, or null when nothing is there. */
    public FileInfo2 getFileObject(String path) throws FileSystemException {
        ContentUriFile file = content(path);
        return file != null ? file : LocalFile.fromPath(local(path));
    }

    public FileInfo2 createFileObject(String path) throws FileSystemException {
        return getFileObject(path);
    }

    public boolean exists(String path) throws FileSystemException {
        return LocalFile.exists(local(path));
    }

    public boolean isDirectory(String path) throws FileSystemException {
        return LocalFile.isDirectory(local(path));
    }

    /** Network entries mounted under root; the local layer has none. */
    public List<FileInfo2> listMountedEntries(String root) {
        return new java.util.ArrayList<>();
    }

    /** Whether the folder has the sticky bit (only owners may delete or rename its entries). */
    public boolean isSticky(String path) {
        try {
            return (android.system.Os.stat(path).st_mode & 01000) != 0;
        } catch (Exception | LinkageError e) {
            return false;
        }
    }

    /** A filter that keeps folders and the files of the media kinds in the mask (MediaTypeUtil). */
    public FileFilter2 getFilter(final int mediaMask) {
        return info -> info.isDirectory() || (app.core.MediaTypeUtil.getMediaType(info.getPath()) & mediaMask) != 0;
    }

    public boolean isEncrypted(String path) {
        return PathUtils2.isEncryptedFile(path);
    }

    public boolean mkdirs(String path) throws FileSystemException {
        return LocalFile.mkdirs(local(path));
    }

    /** Creates an empty file, or a folder; false when something is already there. */
    public boolean create(String path, boolean folder) throws FileSystemException {
        return LocalFile.create(local(path), folder);
    }

    public boolean rename(String from, String to) throws FileSystemException {
        return LocalFile.rename(local(from), local(to));
    }

    /** Moves the file to the target path (a rename on this storage). */
    public boolean moveFile(FileInfo2 file, String target) throws FileSystemException {
        return rename(file.getPath(), target);
    }

    /** Moves the files into the folder, each by a rename; false when one of them could not go. */
    public boolean moveFiles(List<FileInfo2> files, FileInfo2 folder) throws FileSystemException {
        boolean all = true;
        for (FileInfo2 file : files) {
            all &= moveFile(file, folder.getPath() + "/" + file.getName());
        }
        return all;
    }

    public boolean delete(String path) throws FileSystemException {
        String local = local(path);
        if (!LocalFile.exists(local)) {
            throw new FileSystemException("No such file: " + path);
        }
        return LocalFile.delete(null, local);
    }

    public boolean deleteFile(String path) throws FileSystemException {
        return delete(path);
    }

    public InputStream getInputStream(String path) throws FileSystemException {
        ContentUriFile file = content(path);
        if (file != null) {
            try {
                return file.openStream();
            } catch (java.io.FileNotFoundException e) {
                throw new FileSystemException("Cannot read " + path, e);
            }
        }
        return LocalFile.getInputStream(local(path));
    }

    public InputStream openInputStream(String path) throws FileSystemException {
        return getInputStream(path);
    }

    public InputStream getContentStream(String path) throws FileSystemException {
        return getInputStream(path);
    }

    public OutputStream getOutputStream(String path) throws FileSystemException {
        return LocalFile.getOutputStream(local(path));
    }
}
