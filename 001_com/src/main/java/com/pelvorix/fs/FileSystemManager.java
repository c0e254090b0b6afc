package com.pelvorix.fs;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import com.pelvorix.android.pop.FexApplication;

import com.pelvorix.android.util.MimeUtils;
import com.pelvorix.android.util.PathUtils2;
import com.pelvorix.fs.impl.ftp.FtpFileSystem;
import com.pelvorix.fs.impl.ftp.NetDiskRemoteFileSystem;
import com.pelvorix.fs.impl.ftp.RemoteFileSystem;
import com.pelvorix.fs.impl.ftp.SmbRemoteFileSystem;
import com.pelvorix.fs.impl.ftp.WebDavRemoteFileSystem;
import com.pelvorix.fs.impl.local.LocalFile;
import com.pelvorix.fs.impl.pcs.PcsFileSystem;
import com.pelvorix.old.fs.impl.sftp.SftpFileSystem;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import com.pelvorix.android.pop.AppSettings;
import com.pelvorix.android.pop.FeatureSettings;

import app.core.AdbFileSystem;
import app.core.ApkFileEntry;
import app.core.ArchiveEntry;
import app.core.BackupManager;
import app.core.FinderFilterManager;
import app.core.ObexFileSystem;
import app.core.OneDriveFileSystem;
import app.core.Task;
import app.core.TaskEvent;
import app.core.UploadTask;

/**
 * One entry point for file operations by path: local paths go to LocalFile (java.io), content://
 * uris to ContentUriFile, category paths ("pic://", "app://", ...) list the media store or the
 * installed apps; server paths go to their server's back end ("ftp://", "ftps://", "ftpes://",
 * "sftp://", "smb://", "webdav://", "webdavs://", "adb://", "bt://" over OBEX, a OneDrive account's "onedrive://", a Baidu PCS account's "pcs://"), and the roots "smb://", "ftp://", "adb://" list the saved servers of that kind,
 * "scannedserver://" the ones the LAN scan found; a path of another scheme throws
 * FileSystemException until a back end for it is in the build.
 */
public class FileSystemManager {

    private static FileSystemManager instance;
    private static final RemoteFileSystem FTP = new FtpFileSystem();
    private static final RemoteFileSystem SFTP = new SftpFileSystem();
    private static final RemoteFileSystem SMB = new SmbRemoteFileSystem();
    private static final RemoteFileSystem WEBDAV = new WebDavRemoteFileSystem();
    private static final NetDiskRemoteFileSystem ONEDRIVE = new NetDiskRemoteFileSystem(new OneDriveFileSystem());
    private static final NetDiskRemoteFileSystem PCS = new NetDiskRemoteFileSystem(new PcsFileSystem());
    private final List<String> scannedServers = new java.util.concurrent.CopyOnWriteArrayList<>();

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
        if (PathUtils2.isEncryptPath(path)) {
            // encrypt:// is the private folder the encrypted files are kept in
            return UploadTask.getEncryptFolder().getPath() + "/" + path.substring("encrypt://".length());
        }
        String local = PathUtils2.toLocalPath(path);
        if (local == null) {
            throw new FileSystemException("Unsupported path: " + path);
        }
        return local;
    }

    /** The back end of a path on a server, or null. */
    private static RemoteFileSystem remote(String path) {
        if (PathUtils2.isBluetoothPath(path)) {
            return ObexFileSystem.getInstance();
        }
        if (!PathUtils2.isHostPath(path)) {
            return null;
        }
        return PathUtils2.isSftpPath(path) ? SFTP : PathUtils2.isFtpPath(path) ? FTP : PathUtils2.isSmbPath(path) ? SMB
                : PathUtils2.isWebdavPath(path) ? WEBDAV : PathUtils2.isAdbPath(path) ? AdbFileSystem.getInstance() : getNetDisk(path);
    }

    /** The cloud drive of a sign-in's net type ("onedrive", "pcs") or of a path on it, or null. */
    public static NetDiskRemoteFileSystem getNetDisk(String typeOrPath) {
        if ("pcs".equals(typeOrPath) || PathUtils2.isPcsPath(typeOrPath)) {
            return PCS;
        }
        return "onedrive".equals(typeOrPath) || typeOrPath != null && typeOrPath.startsWith("onedrive://") ? ONEDRIVE : null;
    }

    /**
     * The root that lists saved servers of the address's kind: "smb://", "adb://", or "ftp://" for
     * the FTP, SFTP and WebDAV ones; null for other paths.
     */
    public static String getServerListPath(String address) {
        return PathUtils2.isSmbPath(address) ? "smb://" : PathUtils2.isAdbPath(address) ? "adb://"
                : PathUtils2.isFtpPath(address) || PathUtils2.isWebdavPath(address) ? "ftp://" : null;
    }

    /** A server the LAN scan found, listed under "scannedserver://" until the app ends. */
    public void addScannedServer(String address) {
        if (!scannedServers.contains(address)) {
            scannedServers.add(address);
        }
    }

    private List<FileObject> listServers(String root, FileObjectFilter filter) {
        boolean scanned = "scannedserver://".equals(root);
        List<FileObject> files = new ArrayList<>();
        for (String server : scanned ? scannedServers : AppSettings.getInstance().getServers()) {
            if (scanned || root.equals(getServerListPath(server))) {
                String alias = scanned ? null : AppSettings.getInstance().getServerAlias(server);
                NamedFile file = new NamedFile(server, FileType.FOLDER,
                        alias != null && !alias.isEmpty() ? alias : PathUtils2.getHostAndPort(server));
                file.putExtra("item_is_scanned_server", String.valueOf(scanned));
                if (filter.accept(file)) {
                    files.add(file);
                }
            }
        }
        return files;
    }

    public List<FileObject> listFiles(FileObject folder, boolean noCache, FileObjectFilter filter) throws FileSystemException {
        String path = folder.getPath();
        if ("scannedserver://".equals(path) || getServerListPath(path) != null && !PathUtils2.isHostPath(path)) {
            return listServers(path, filter);
        }
        if (remote(path) != null) {
            return remote(path).listFiles(folder, filter, null);
        }
        if (folder.getPath().startsWith("finder://")) {
            return listFinder(filter);
        }
        if (PathUtils2.isSearchPath(folder.getPath())) {
            return listSearch(folder.getPath().substring("search://".length()), filter);
        }
        if (PathUtils2.isCategoryPath(folder.getPath()) && !PathUtils2.isGalleryPath(folder.getPath())) {
            List<FileObject> files = new ArrayList<>();
            for (FileObject file : listCategory(folder.getPath())) {
                if (filter.accept(file)) {
                    files.add(file);
                }
            }
            return files;
        }
        return LocalFile.listFiles(local(folder.getPath()), filter);
    }

    /**
     * The finder's results (finder://): the files of the categories that its filter names and that
     * pass it; a hidden one (its name or a folder on its path starting with a dot) only when it shows
     * hidden files.
     */
    private static List<FileObject> listFinder(FileObjectFilter filter) {
        FinderFilterManager.FinderSearchFilter finder = FinderFilterManager.getInstance().buildFilter();
        List<FileObject> files = new ArrayList<>();
        for (String type : finder.getTypeNames()) {
            for (FileObject file : listCategory(type)) {
                if (finder.accept(file) && filter.accept(file) && (finder.isShowHidden() || !file.getPath().contains("/."))) {
                    files.add(file);
                }
            }
        }
        return files;
    }

    /**
     * A search's results (search:// and the pattern SearchDialog writes: "searchPath=/a&&minSize=1
     * &&maxSize=2&&minDate=..&&maxDate=..&&recursion=true"): the files under the folder, and with
     * recursion under its folders, whose size (bytes) and modified time (ms) lie in the bounds given.
     */
    private static List<FileObject> listSearch(String pattern, FileObjectFilter filter) throws FileSystemException {
        java.util.Map<String, String> terms = new java.util.HashMap<>();
        for (String term : pattern.split("&&")) {
            int eq = term.indexOf('=');
            if (eq > 0) {
                terms.put(term.substring(0, eq), term.substring(eq + 1));
            }
        }
        long minSize = Long.parseLong(terms.containsKey("minSize") ? terms.get("minSize") : "-1");
        long maxSize = Long.parseLong(terms.containsKey("maxSize") ? terms.get("maxSize") : "-1");
        long minDate = Long.parseLong(terms.containsKey("minDate") ? terms.get("minDate") : "-1");
        long maxDate = Long.parseLong(terms.containsKey("maxDate") ? terms.get("maxDate") : "-1");
        List<FileObject> found = new ArrayList<>();
        java.util.ArrayDeque<String> folders = new java.util.ArrayDeque<>();
        folders.add(local(terms.get("searchPath")));
        while (!folders.isEmpty()) {
            for (FileObject file : LocalFile.listFiles(folders.poll(), FileObjectFilter.ACCEPT_ALL)) {
                if (file.isDirectory()) {
                    if ("true".equals(terms.get("recursion"))) {
                        folders.add(file.getPath());
                    }
                } else if ((minSize <= 0 || file.length() >= minSize) && (maxSize <= 0 || file.length() <= maxSize)
                        && (minDate <= 0 || file.lastModified() >= minDate) && (maxDate <= 0 || file.lastModified() <= maxDate)
                        && filter.accept(file)) {
                    found.add(file);
                }
            }
        }
        return found;
    }

    public List<FileObject> listFiles(String path, boolean noCache) throws FileSystemException {
        return listFiles(new NamedFile(path), noCache, FileObjectFilter.ACCEPT_ALL);
    }

    /**
     * The files of a category: pic://, video:// and music:// the media store's pictures, videos and
     * audio, book:// its documents and e-books, apk:// its APK files; app:// the installed apps
     * (app://system the system ones, else the user's), each as its package file under its label.
     */
    private static List<FileObject> listCategory(String path) {
        Context context = FexApplication.getInstance();
        List<FileObject> files = new ArrayList<>();
        if (PathUtils2.isAppPath(path)) {
            PackageManager pm = context.getPackageManager();
            boolean system = PathUtils2.isSystemAppPath(path);
            for (ApplicationInfo app : pm.getInstalledApplications(0)) {
                if (((app.flags & ApplicationInfo.FLAG_SYSTEM) != 0) == system && app.sourceDir != null) {
                    files.add(new ApkFileEntry(app.sourceDir, FileType.FILE, String.valueOf(app.loadLabel(pm)), app));
                }
            }
            return files;
        }
        Uri uri = PathUtils2.isImagePath(path) ? MediaStore.Images.Media.EXTERNAL_CONTENT_URI
                : PathUtils2.isVideoPath(path) ? MediaStore.Video.Media.EXTERNAL_CONTENT_URI
                : PathUtils2.isMusicPath(path) ? MediaStore.Audio.Media.EXTERNAL_CONTENT_URI
                : MediaStore.Files.getContentUri("external");
        try (Cursor c = context.getContentResolver().query(uri, new String[]{MediaStore.MediaColumns.DATA}, null, null, null)) {
            while (c != null && c.moveToNext()) {
                String file = c.getString(0);
                int type = file == null ? 0 : MimeUtils.getFileType(file);
                boolean wanted = PathUtils2.isImagePath(path) ? MimeUtils.isImage(type)
                        : PathUtils2.isVideoPath(path) ? MimeUtils.isVideo(type)
                        : PathUtils2.isMusicPath(path) ? MimeUtils.isAudio(type)
                        : PathUtils2.isApkPath(path) ? MimeUtils.isApk(type)
                        : MimeUtils.isDocument(type) || MimeUtils.isEbook(type) || MimeUtils.isText(type);
                LocalFile entry = wanted ? LocalFile.fromPath(file) : null;
                if (entry != null) {
                    files.add(entry);
                }
            }
        }
        return files;
    }

    public List<FileObject> listFiles(String path) throws FileSystemException {
        return listFiles(path, false);
    }

    /** What the file system reports about path (stat), or null when nothing is there. */
    public FileInfo getFileInfo(String path) throws FileSystemException {
        if (remote(path) != null) {
            FileObject file = remote(path).getFileInfo(path);
            if (file == null) {
                return null;
            }
            FileInfo info = new FileInfo(path);
            info.isDirectory = file.isDirectory();
            info.size = file.length();
            info.lastModified = file.lastModified();
            return info;
        }
        return LocalFile.getFileInfo(local(path));
    }

    private static ContentUriFile content(String path) {
        return PathUtils2.isContentPath(path)
                ? ContentUriFile.fromUri(FexApplication.getInstance().getContentResolver(), Uri.parse(path)) : null;
    }

    /** The entry for path, or null when nothing is there. */
    public FileObject getFileObject(String path) throws FileSystemException {
        if (remote(path) != null) {
            return remote(path).getFileInfo(path);
        }

        ContentUriFile file = content(path);
        return file != null ? file : LocalFile.fromPath(local(path));
    }

    public boolean exists(String path) throws FileSystemException {
        if (remote(path) != null) {
            return remote(path).exists(path);
        }

        return LocalFile.exists(local(path));
    }

    public boolean isDirectory(String path) throws FileSystemException {
        if (PathUtils2.isNetworkRoot(path) || "scannedserver://".equals(path)) {
            // the network hub's pages and the scanned servers' list
            return true;
        }
        if (remote(path) != null) {
            FileObject file = remote(path).getFileInfo(path);
            return file != null && file.isDirectory();
        }

        return LocalFile.isDirectory(local(path));
    }

    /** Network entries mounted under root; the local layer has none. */
    public List<FileObject> listMountedEntries(String root) {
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

    /** The filter a backup of the type (1 pictures, 2 videos, 3 music, 4 folders) lists its folders with. */
    public FileObjectFilter getFilter(final int backupType) {
        switch (backupType) {
            case 1:
                return new app.core.OverwriteHandler();
            case 2:
                return new app.core.MergeHandler();
            case 3:
                return new app.core.RenameHandler();
            default:
                return new app.core.SkipHandler();
        }
    }

    public boolean isEncrypted(String path) throws FileSystemException {
        return PathUtils2.isEncryptedFile(path);
    }

    public boolean mkdirs(String path) throws FileSystemException {
        if (remote(path) != null) {
            return remote(path).mkdir(path);
        }

        return LocalFile.mkdirs(local(path));
    }

    /** Creates an empty file, or a folder; false when something is already there. */
    public boolean create(String path, boolean folder) throws FileSystemException {
        RemoteFileSystem remote = remote(path);
        if (remote != null) {
            if (remote.exists(path)) {
                return false;
            }
            if (folder) {
                return remote.mkdir(path);
            }
            try {
                remote.openOutputStream(path, false).close();
                return true;
            } catch (java.io.IOException e) {
                throw new FileSystemException("Cannot create " + path, e);
            }
        }
        return LocalFile.create(local(path), folder);
    }

    public boolean rename(String from, String to) throws FileSystemException {
        if (remote(from) != null) {
            return remote(from).rename(from, to);
        }

        return LocalFile.rename(local(from), local(to));
    }

    /** Moves the file to the target path (a rename on this storage). */
    public boolean moveFile(FileObject file, String target) throws FileSystemException {
        return rename(file.getPath(), target);
    }

    /** Moves the files into the folder, each by a rename; false when one of them could not go. */
    public boolean moveFiles(List<FileObject> files, FileObject folder) throws FileSystemException {
        boolean all = true;
        for (FileObject file : files) {
            all &= moveFile(file, folder.getPath() + "/" + file.getName());
        }
        return all;
    }

    public boolean delete(String path) throws FileSystemException {
        if (remote(path) != null) {
            return remote(path).delete(path);
        }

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
        if (remote(path) != null) {
            return remote(path).openInputStream(path);
        }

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
        if (remote(path) != null) {
            return remote(path).openOutputStream(path, false);
        }

        return LocalFile.getOutputStream(local(path));
    }

    /**
     * Copies a backup entry to its target (a folder is made there and filled), telling the task
     * each block's bytes (event 2) and the file done (event 1), and records the transfer for the
     * target folder and its size in the type's backed-up size (less the copy it replaces).
     * False when it fails, the task's result saying where: 1 writing the target, 2 reading the
     * source.
     */
    public boolean transfer(Task task, ArchiveEntry entry, int type) throws FileSystemException {
        String source = entry.file.getDisplayPath();
        if (entry.file.isDirectory()) {
            // the folder is made on the target, then filled with what it holds of the backup's kind,
            // leaving out what was copied there since it last changed (as the run's first level does)
            if (!exists(entry.target) && !mkdirs(entry.target)) {
                return false;
            }
            List<app.core.TransferRecord> records = BackupManager.getInstance(FexApplication.getInstance()).getTransferRecords(entry.target);
            children:
            for (FileObject child : listFiles(entry.file, true, getFilter(type))) {
                for (app.core.TransferRecord record : records) {
                    if (child.getDisplayPath().equals(record.fullPath) && child.lastModified() < record.upTime) {
                        continue children;
                    }
                }
                String name = PathUtils2.getFileName(child.getDisplayPath());
                if (!transfer(task, new ArchiveEntry(child, entry.target + "/" + name, 0L), type)) {
                    return false;
                }
            }
            return true;
        }
        // a file copied there before (its transfer record) is replaced: its old copy leaves the backed-up size
        long replaced = 0L;
        for (app.core.TransferRecord record : BackupManager.getInstance(FexApplication.getInstance()).getTransferRecords(PathUtils2.getParentPath(entry.target))) {
            if (source.equals(record.fullPath) && exists(entry.target)) {
                replaced = getFileObject(entry.target).length();
            }
        }
        InputStream in;
        try {
            in = getInputStream(entry.file.getPath());
        } catch (FileSystemException e) {
            task.setResult(2, new TaskEvent.MessageResult(e.toString(), e));
            return false;
        }
        try (InputStream input = in; OutputStream out = getOutputStream(entry.target)) {
            byte[] buffer = new byte[65536];
            int count;
            while ((count = input.read(buffer)) > 0) {
                out.write(buffer, 0, count);
                task.handleEvent(2, (long) count, source);
            }
        } catch (IOException | FileSystemException e) {
            task.setResult(1, new TaskEvent.MessageResult(e.toString(), e));
            return false;
        }
        task.handleEvent(1, 1L, source);
        FeatureSettings.getInstance().addBackupSize(type, entry.file.length() - replaced);
        BackupManager.getInstance(FexApplication.getInstance()).addTransferRecord(PathUtils2.getParentPath(entry.target),
                source, System.currentTimeMillis());
        return true;
    }
}
