package com.pelvorix.fs.impl.local;

import android.content.Context;

import com.pelvorix.android.util.PathUtils2;
import com.pelvorix.fs.BaseFileObject;
import com.pelvorix.fs.FileObjectFilter;
import com.pelvorix.fs.FileInfo;
import com.pelvorix.fs.FileObject;
import com.pelvorix.fs.FileSystemException;
import com.pelvorix.fs.FileType;
import com.pelvorix.fs.util.FileUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * A file or folder on local storage (java.io), and the static local operations: stat, list, read,
 * write, create, rename and delete.
 */
public class LocalFile extends BaseFileObject {

    public LocalFile() {
    }

    public LocalFile(File file) {
        super(file.getAbsolutePath());
        name = file.getName();
        directory = file.isDirectory();
        fileType = directory ? FileType.FOLDER : FileType.FILE;
        length = directory ? 0 : file.length();
        modifiedTime = file.lastModified();
        writable = file.canWrite();
    }

    public void setPath(String path) {
        this.path = path;
        if (displayPath == null) {
            displayPath = path;
        }
    }

    public boolean hasChildren() throws FileSystemException {
        String[] names = new File(getDisplayPath()).list();
        return names != null && names.length > 0;
    }

    @Override
    public boolean isAccessible() throws FileSystemException {
        return new File(getDisplayPath()).canRead();
    }

    private static File file(String path) {
        String local = PathUtils2.toLocalPath(path);
        return new File(local != null ? local : path);
    }

    /** The entry for a local path, or null when nothing is there. */
    public static LocalFile fromPath(String path) {
        if (path == null) {
            return null;
        }
        File f = file(path);
        return f.exists() ? new LocalFile(f) : null;
    }

    public static FileInfo getFileInfo(String path) {
        File f = file(path);
        if (!f.exists()) {
            return null;
        }
        FileInfo info = new FileInfo(f.getAbsolutePath());
        info.isDirectory = f.isDirectory();
        info.size = f.isDirectory() ? 0 : f.length();
        info.lastModified = f.lastModified();
        info.readable = f.canRead();
        info.writable = f.canWrite();
        info.readOnly = !info.writable;
        info.hidden = f.isHidden();
        try {
            // a symbolic link: the file it stands for
            String target = f.getCanonicalPath();
            File parent = f.getParentFile();
            if (parent != null && !target.equals(new File(parent.getCanonicalFile(), f.getName()).getPath())) {
                info.isLink = true;
                info.linkTarget = target;
            }
        } catch (IOException e) {
            // not resolvable: taken as no link
        }
        if (info.isDirectory) {
            File[] children = f.listFiles();
            if (children != null) {
                for (File c : children) {
                    if (c.isDirectory()) {
                        info.folderCount++;
                    } else {
                        info.fileCount++;
                    }
                }
            }
        }
        return info;
    }

    /** The children of a folder that pass filter; throws when the folder cannot be read. */
    public static List<FileObject> listFiles(String path, FileObjectFilter filter) throws FileSystemException {
        File[] files = file(path).listFiles();
        if (files == null) {
            throw new FileSystemException("Cannot list " + path);
        }
        List<FileObject> list = new ArrayList<>(files.length);
        for (File f : files) {
            LocalFile lf = new LocalFile(f);
            if (filter == null || filter.accept(lf)) {
                list.add(lf);
            }
        }
        return list;
    }

    public static boolean exists(String path) {
        return path != null && file(path).exists();
    }

    public static boolean isDirectory(String path) {
        return file(path).isDirectory();
    }

    public static boolean isLocalPath(String path) {
        return PathUtils2.isLocalPath(path);
    }

    /** On a volume other than the primary one (an SD card or USB drive). */
    public static boolean isOnSecondaryStorage(String path) {
        return PathUtils2.isSdcardPath(path);
    }

    public static boolean isOnRemovableStorage(String path) {
        return isOnSecondaryStorage(path);
    }

    public static long length(String path) {
        return file(path).length();
    }

    public static long getFileLength(String path) {
        return length(path);
    }

    public static long getFileSize(String path) {
        return length(path);
    }

    public static boolean mkdirs(String path) {
        File f = file(path);
        return f.mkdirs() || f.isDirectory() || isOnSecondaryStorage(path) && DocumentTreeHelper.createFile(path, true);
    }

    /** Makes a folder; with parents set, the missing folders above it too. */
    public static boolean mkdirs(String path, boolean parents) throws FileSystemException {
        File f = file(path);
        return (parents ? f.mkdirs() : f.mkdir()) || f.isDirectory();
    }

    /**
     * Creates an empty file or a folder; false when something is already there or it fails. On a
     * volume the app can't write itself (an SD card), this and rename and delete go through the
     * folder access the user granted (DocumentTreeHelper).
     */
    public static boolean create(String path, boolean folder) throws FileSystemException {
        File f = file(path);
        if (f.exists()) {
            return false;
        }
        if (folder) {
            return f.mkdir() || isOnSecondaryStorage(path) && DocumentTreeHelper.createFile(path, true);
        }
        try {
            return f.createNewFile();
        } catch (java.io.IOException e) {
            if (isOnSecondaryStorage(path)) {
                return DocumentTreeHelper.createFile(path, false);
            }
            throw new FileSystemException("Cannot create " + path, e);
        }
    }

    public static boolean rename(String from, String to) {
        File dest = file(to);
        return !dest.exists() && (file(from).renameTo(dest) || isOnSecondaryStorage(from) && DocumentTreeHelper.renameFile(from, to));
    }

    /** Deletes a file, or a folder with all it holds. */
    public static boolean delete(Context context, String path) {
        File f = file(path);
        return FileUtils.deleteRecursively(f) || isOnSecondaryStorage(path) && DocumentTreeHelper.deleteDocument(path, f.isDirectory());
    }

    public static InputStream openInputStream(Context context, String path) throws FileSystemException {
        return getInputStream(path);
    }

    public static InputStream getInputStream(String path) throws FileSystemException {
        try {
            return new FileInputStream(file(path));
        } catch (FileNotFoundException e) {
            throw new FileSystemException("Cannot read " + path, e);
        }
    }

    public static OutputStream openOutputStream(String path) throws FileSystemException {
        return getOutputStream(path);
    }

    /**
     * Writes the file from its start, making its folder when missing; into a folder of a volume the
     * app can't write itself (an SD card), through the folder access granted.
     */
    public static OutputStream getOutputStream(String path) throws FileSystemException {
        File f = file(path);
        File parent = f.getParentFile();
        if (isOnSecondaryStorage(path) && !(parent != null && parent.isDirectory() && parent.canWrite())) {
            OutputStream granted = DocumentTreeHelper.openOutputStream(path);
            if (granted != null) {
                return granted;
            }
        }
        if (parent != null) {
            parent.mkdirs();
        }
        try {
            return new FileOutputStream(f);
        } catch (FileNotFoundException e) {
            throw new FileSystemException("Cannot write " + path, e);
        }
    }
}
