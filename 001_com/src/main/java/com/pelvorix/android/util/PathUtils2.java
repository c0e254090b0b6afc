package com.pelvorix.android.util;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import com.pelvorix.fs.FileObject;
import com.pelvorix.fs.impl.local.LocalFile;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

/**
 * Path rules of the explorer: local paths start with "/", every other place is a "scheme://" path
 * (network shares "smb://user:pass@host:port/dir", categories "pic://", pages "#home_page#").
 * Folder paths returned by getParentPath end with "/".
 */
public class PathUtils2 {

    private static final String[] REMOTE = {"smb://", "ftp://", "ftps://", "ftpes://", "sftp://", "webdav://",
            "webdavs://", "nfs://", "adb://", "bt://", "pcs://", "http://", "https://", "dlna_device://",
            "remote://", "gdrive://", "dropbox://", "box://", "onedrive://", "netdisk://"};
    private static final String[] CATEGORY = {"pic://", "video://", "music://", "book://", "app://", "apk://",
            "gallery://"};
    private static final String[] IMAGE_EXT = {"jpg", "jpeg", "png", "gif", "bmp", "webp", "heic", "heif"};
    private static final String[] VIDEO_EXT = {"mp4", "3gp", "mkv", "avi", "mov", "wmv", "flv", "rmvb", "rm",
            "mpg", "mpeg", "m4v", "ts", "webm"};
    private static final String[] AUDIO_EXT = {"mp3", "wav", "ogg", "m4a", "aac", "flac", "amr", "wma", "mid",
            "ape", "opus"};
    private static final String[] TEXT_EXT = {"txt", "log", "xml", "json", "ini", "conf", "csv", "java", "c",
            "h", "cpp", "js", "css", "html", "htm", "sh", "py", "md", "prop"};
    private static final String[] PLAYLIST_EXT = {"m3u", "m3u8", "pls", "wpl"};

    private static boolean startsWith(String path, String... prefixes) {
        if (path == null) {
            return false;
        }
        String p = path.toLowerCase(Locale.ROOT);
        for (String prefix : prefixes) {
            if (p.startsWith(prefix)) {
                return true;
            }
        }
        return false;
    }

    private static boolean hasExtension(String path, String[] exts) {
        String ext = getExtension(path);
        return ext != null && Arrays.asList(exts).contains(ext.toLowerCase(Locale.ROOT));
    }

    /** The scheme with "://", or null for a local path. */
    private static String schemeOf(String path) {
        int i = path == null ? -1 : path.indexOf("://");
        return i < 0 ? null : path.substring(0, i + 3);
    }

    // ---- names and parents ----

    public static String getFileName(String path) {
        if (path == null) {
            return null;
        }
        String p = path;
        while (p.length() > 1 && p.endsWith("/") && !p.endsWith("://")) {
            p = p.substring(0, p.length() - 1);
        }
        if (p.endsWith("://") || p.equals("/")) {
            return p;
        }
        return p.substring(p.lastIndexOf('/') + 1);
    }

    public static String getNameFromPath(String path) {
        return getFileName(path);
    }

    /** A link's file name, or null when a query follows it, which the caller cuts off (HttpFileEntry). */
    public static String extractFileName(String path) {
        return path != null && path.indexOf('?') >= 0 ? null : getFileName(path);
    }

    /** The last segment of the path, with the query after it, which may hold a '/'. */
    public static String getLastPathSegment(String path) {
        int query = path == null ? -1 : path.indexOf('?');
        return query < 0 ? getFileName(path) : getFileName(path.substring(0, query)) + path.substring(query);
    }

    public static String getDisplayName(String path) {
        // a page's pseudo path (video://, #home_page#) by its name; a plain file name (#1 draft.txt, #notes.txt#) stays as it is
        boolean page = path != null && (path.matches("#\\w+#") || path.contains("://"));
        if (page && isSpecialPath(path)) {
            return getSpecialPathDisplay(path);
        }
        return isRootPath(path) ? "/" : getFileName(path);
    }

    public static String getDisplayName(boolean withExtension, String path) {
        return withExtension ? getDisplayName(path) : getNameWithoutExtension(getDisplayName(path));
    }

    /** The name a path is shown by when none is given: a server's host (and port), else the file name. */
    public static String getDefaultName(String path) {
        return isHostRoot(path) ? getHostAndPort(path) : getFileName(path);
    }

    public static String formatName(String name) {
        return name == null ? null : name.replaceAll("[\\\\/:*?\"<>|]", "_");
    }

    public static String getExtension(String path) {
        String name = getFileName(path);
        if (name == null) {
            return null;
        }
        int i = name.lastIndexOf('.');
        return i <= 0 || i == name.length() - 1 ? null : name.substring(i + 1);
    }

    public static String getFileExtension(String path) {
        String ext = getExtension(path);
        return ext == null ? "" : ext.toLowerCase(Locale.ROOT);
    }

    public static String getNameWithoutExtension(String name) {
        if (name == null) {
            return null;
        }
        String ext = getExtension(name);
        return ext == null ? name : name.substring(0, name.length() - ext.length() - 1);
    }

    public static String getBaseName(String path) {
        return getNameWithoutExtension(getFileName(path));
    }

    /**
     * Ranks a file by its extension for sorting by type: no extension first, then alphabetical by
     * the first letter of the extension.
     */
    public static int extensionRank(String path) {
        String ext = getExtension(path);
        return ext == null ? 0 : 1 + Character.toLowerCase(ext.charAt(0));
    }

    /** The parent folder, ending with "/", or null at a root. */
    public static String getParentPath(String path) {
        if (path == null || isRootPath(path)) {
            return null;
        }
        String p = path;
        while (p.endsWith("/") && !p.endsWith("://") && p.length() > 1) {
            p = p.substring(0, p.length() - 1);
        }
        int i = p.lastIndexOf('/');
        String scheme = schemeOf(p);
        if (i < 0 || (scheme != null && i < scheme.length())) {
            return null;
        }
        return p.substring(0, i + 1);
    }

    public static String getSubDirectory(File dir, String name, boolean create) {
        File sub = new File(dir, name);
        if (create && !sub.exists() && !sub.mkdirs()) {
            return null;
        }
        return sub.getAbsolutePath();
    }

    public static String createSubDir(File dir, String name, boolean hidden) {
        File sub = new File(dir, name);
        sub.mkdirs();
        if (hidden) {
            try {
                new File(sub, ".nomedia").createNewFile();
            } catch (java.io.IOException ignored) {
            }
        }
        return sub.getAbsolutePath();
    }

    // ---- normalising and comparing ----

    /** Collapses repeated "/" and drops a trailing "/" (not after a root or a scheme). */
    public static String normalizePath(String path) {
        if (path == null) {
            return null;
        }
        String scheme = schemeOf(path);
        String rest = scheme == null ? path : path.substring(scheme.length());
        rest = rest.replaceAll("/{2,}", "/");
        if (rest.length() > 1 && rest.endsWith("/")) {
            rest = rest.substring(0, rest.length() - 1);
        }
        return scheme == null ? rest : scheme + rest;
    }

    public static String formatPath(String path) {
        return formatPath(path, true);
    }

    /** A folder path with a trailing "/" when endSlash is set, without it otherwise. */
    public static String formatPath(String path, boolean endSlash) {
        String p = normalizePath(path);
        if (p == null) {
            return null;
        }
        if (endSlash && !p.endsWith("/")) {
            return p + "/";
        }
        return p;
    }

    public static String formatPathForDisplay(String path) {
        return toDisplayPath(path);
    }

    public static boolean pathEquals(String p1, String p2) {
        if (p1 == null || p2 == null) {
            return p1 == p2;
        }
        return normalizePath(p1).equals(normalizePath(p2));
    }

    public static boolean isSamePath(String p1, String p2) {
        return pathEquals(p1, p2);
    }

    public static boolean startsWithPath(String root, String path) {
        return isSubPath(root, path) || pathEquals(root, path);
    }

    /** Whether path lies inside folder (not equal to it). */
    public static boolean isSubPath(String folder, String path) {
        if (folder == null || path == null) {
            return false;
        }
        String f = formatPath(folder, true);
        String p = normalizePath(path);
        return p.length() >= f.length() && p.startsWith(f);
    }

    /** Whether the path has a parent, i.e. is below a root. */
    public static boolean isSubPath(String path) {
        return getParentPath(path) != null;
    }

    public static String getRelativePath(String path, int type) {
        String root = type == 0 ? getStorageRoot(path) : schemeOf(path);
        if (root == null || path == null || !path.startsWith(root)) {
            return path;
        }
        return path.substring(root.length());
    }

    public static void checkPath(String path) {
        if (path == null) {
            throw new IllegalArgumentException("path is null");
        }
    }

    public static boolean isValidPath(String path) {
        return path != null && path.length() > 0 && path.indexOf('\0') < 0;
    }

    public static boolean isInvalidPath(String path) {
        return !isValidPath(path);
    }

    // ---- local and storage ----

    public static boolean isLocalPath(String path) {
        return path != null && (path.startsWith("/") || startsWith(path, "file://"));
    }

    public static boolean isLocal(String path) {
        return isLocalPath(path);
    }

    public static boolean isLocalFilePath(String path) {
        return isLocalPath(path);
    }

    public static boolean isFilePath(String path) {
        return isLocalPath(path);
    }

    public static boolean isNonLocalPath(String path) {
        return !isLocalPath(path);
    }

    public static boolean isDirectAccessPath(String path) {
        return isLocalPath(path);
    }

    public static boolean needsMediaCheck(String path) {
        return isLocalPath(path);
    }

    public static boolean isTrackedPath(String path) {
        return isLocalPath(path);
    }

    public static String toLocalPath(String path) {
        if (path == null) {
            return null;
        }
        if (startsWith(path, "file://")) {
            return decodeString(path.substring(7));
        }
        return path.startsWith("/") ? path : null;
    }

    public static String getLocalPath(String path) {
        if (startsWith(path, "archive://")) {
            return getArchivePart(path);
        }
        return toLocalPath(path);
    }

    public static String convertToLocalPath(String path) {
        return toLocalPath(path);
    }

    public static String toDisplayPath(String path) {
        if (startsWith(path, "file://")) {
            return toLocalPath(path);
        }
        return stripCredentials(path);
    }

    public static String getDisplayPath(String path) {
        return toDisplayPath(path);
    }

    public static String getPathDisplay(String path) {
        return toDisplayPath(path);
    }

    public static String getCopyablePath(String path) {
        return toDisplayPath(path);
    }

    public static String toStatPath(String path) {
        String scheme = schemeOf(path);
        return scheme != null ? scheme : isLocalPath(path) ? getStorageRoot(path) : path;
    }

    public static String toLogPath(String path) {
        return toDisplayPath(path);
    }

    public static String toCacheName(String path) {
        return path == null ? null : Integer.toHexString(path.hashCode());
    }

    public static String toFileUri(String path, boolean encode) {
        String local = toLocalPath(path);
        if (local == null) {
            return path;
        }
        return encode ? Uri.fromFile(new File(local)).toString() : "file://" + local;
    }

    public static String toUriString(String path, boolean encode) {
        return toFileUri(path, encode);
    }

    public static String getStreamUrl(String path, boolean encode) {
        return isLocalPath(path) ? toFileUri(path, encode) : path;
    }

    public static String toStreamUrl(String path, boolean encode) {
        return getStreamUrl(path, encode);
    }

    public static FileObject toFileObject(String path) {
        return LocalFile.fromPath(toLocalPath(path));
    }

    public static String getPrimaryStoragePath() {
        return Environment.getExternalStorageDirectory().getAbsolutePath();
    }

    public static String getSdcardPath() {
        return getPrimaryStoragePath();
    }

    public static String getHomePath() {
        return getPrimaryStoragePath();
    }

    public static String getExternalStorageRoot(String path) {
        return getStorageRoot(path);
    }

    /** Storage volumes: the primary one and every mounted secondary volume under /storage. */
    public static List<String> getStoragePaths() {
        List<String> list = new ArrayList<>();
        list.add(getPrimaryStoragePath());
        File[] volumes = new File("/storage").listFiles();
        if (volumes != null) {
            for (File v : volumes) {
                String p = v.getAbsolutePath();
                if (v.isDirectory() && v.canRead() && !p.equals("/storage/emulated") && !p.equals("/storage/self")
                        && !list.contains(p)) {
                    list.add(p);
                }
            }
        }
        return list;
    }

    public static List<String> getStorageRoots() {
        return getStoragePaths();
    }

    public static List<String> getAllStoragePaths() {
        return getStoragePaths();
    }

    public static List<String> getStorageList() {
        return getStoragePaths();
    }

    public static List<String> getRootPaths() {
        List<String> list = new ArrayList<>(getStoragePaths());
        list.add("/");
        return list;
    }

    /** The storage volume a local path lies on, or "/" when on none. */
    public static String getStorageRoot(String path) {
        for (String root : getStoragePaths()) {
            if (startsWithPath(root, path)) {
                return root;
            }
        }
        // a volume the system doesn't list (an SD card the system names /storage/<id>): that folder
        String[] parts = path == null ? new String[0] : path.split("/");
        if (parts.length > 2 && parts[0].isEmpty() && "storage".equals(parts[1]) && !"emulated".equals(parts[2]) && !"self".equals(parts[2])) {
            return "/storage/" + parts[2];
        }
        return isLocalPath(path) ? "/" : null;
    }

    public static String getVolumeRootPath(String path) {
        return getStorageRoot(path);
    }

    /** The volume the path is, as getStorageRoots lists it, or null when it is no volume's root. */
    public static String getStorageRootName(String path) {
        for (String root : getStoragePaths()) {
            if (pathEquals(root, path)) {
                return root;
            }
        }
        return null;
    }

    public static String getStorageName(String storagePath) {
        return pathEquals(storagePath, getPrimaryStoragePath()) ? "Internal storage" : getFileName(storagePath);
    }

    public static boolean isStoragePath(String path) {
        for (String root : getStoragePaths()) {
            if (pathEquals(root, path)) {
                return true;
            }
        }
        return false;
    }

    public static boolean isValidStoragePath(String path) {
        return isStoragePath(path) && new File(path).canRead();
    }

    public static boolean isSdcardRootPath(String path) {
        return isStoragePath(path);
    }

    public static boolean isTopLevelPath(String path) {
        return isStoragePath(path) || isRootPath(path);
    }

    public static boolean isTopPath(String path) {
        return isTopLevelPath(path);
    }

    public static boolean isTreeRootPath(String path) {
        return isStoragePath(path);
    }

    public static boolean isAllStoragePath(String path) {
        return isStoragePath(path);
    }

    public static boolean isAllPath(String path) {
        return "/".equals(path);
    }

    public static boolean isExternalStoragePath(String path) {
        return startsWithPath(getPrimaryStoragePath(), path);
    }

    public static boolean isInternalStoragePath(String path) {
        return isExternalStoragePath(path);
    }

    public static boolean isInnerSdcardPath(String path) {
        return isExternalStoragePath(path);
    }

    public static boolean isBuiltInStorage(String path) {
        return isExternalStoragePath(path);
    }

    public static boolean isLocalStoragePath(String path) {
        return isLocalPath(path) && getStorageRoot(path) != null && !"/".equals(getStorageRoot(path));
    }

    /** A path on a secondary (removable) volume. */
    public static boolean isSdcardPath(String path) {
        String root = getStorageRoot(path);
        return root != null && !"/".equals(root) && !pathEquals(root, getPrimaryStoragePath());
    }

    public static boolean isSdCardPath(String path) {
        return isSdcardPath(path);
    }

    public static boolean isExternalPath(String path) {
        return isSdcardPath(path);
    }

    public static boolean isUsbPath(String path) {
        return startsWith(path, "usb://") || (path != null && path.startsWith("/mnt/media_rw/"));
    }

    public static boolean isMounted(String path) {
        return path != null && new File(path).canRead();
    }

    /** A local path outside the storage volumes (system folders). */
    public static boolean isRootFsPath(String path) {
        return isLocalPath(path) && "/".equals(getStorageRoot(path));
    }

    public static boolean isSystemPath(String path) {
        return startsWith(path, "/system", "/proc", "/dev", "/sys");
    }

    /** The scheme name of a path ("smb"), or null for a local path. */
    public static String getScheme(String path) {
        String scheme = schemeOf(path);
        return scheme == null ? null : scheme.substring(0, scheme.length() - 3);
    }

    /** "/host" of a network path (its place without the credentials), null for other paths. */
    public static String getStorageId(String path) {
        return isRemotePath(path) ? "/" + getHostAndPort(path) : null;
    }

    public static String getFullPath(String path) {
        return toDisplayPath(path);
    }

    /** A path that stands for a named place (a page or category) rather than a folder. */
    public static boolean isMappedPath(String path) {
        return isSpecialPath(path) && !path.contains("/") || isVirtualPath(path);
    }

    /** Picture and video pages, shown as a grid with details. */
    public static boolean isGridDetailPath(String path) {
        return isGalleryPath(path) || isImagePath(path) || isVideoPath(path);
    }

    /** A path the explorer opens as it is: local folders and page paths (not network ones). */
    public static boolean isDirectOpenPath(String path) {
        return isLocalPath(path) || (isSpecialPath(path) && !isNetPath(path));
    }

    /** path with its "scheme://host/" part replaced by prefix. */
    public static String replacePrefix(String path, String prefix) {
        String root = getServerRoot(path);
        return root == null || prefix == null ? path : prefix + path.substring(root.length());
    }

    /** Thumbnails are kept for local files only. */
    public static boolean isCacheablePath(String path) {
        return isLocalPath(path);
    }

    public static boolean isSystemDataPath(String path) {
        return startsWith(path, "/data/");
    }

    public static boolean isRestrictedPath(String path) {
        return isRootFsPath(path);
    }

    public static boolean isLimitedPath(String path) {
        return path != null && path.contains("/Android/data") || path != null && path.contains("/Android/obb");
    }

    public static boolean isProtectedFile(Context context, File file) {
        return file.getAbsolutePath().startsWith(context.getApplicationInfo().dataDir);
    }

    public static boolean isRootPath(String path) {
        return "/".equals(path) || (path != null && path.endsWith("://") && path.indexOf("://") == path.length() - 3);
    }

    public static boolean isHiddenPath(String path) {
        String name = getFileName(path);
        return name != null && name.startsWith(".");
    }

    public static boolean isLinkPath(String path) {
        try {
            File f = new File(path);
            return !f.getCanonicalPath().equals(f.getAbsolutePath());
        } catch (Exception e) {
            return false;
        }
    }

    public static String resolveLink(String path) {
        try {
            return new File(path).getCanonicalPath();
        } catch (Exception e) {
            return path;
        }
    }

    public static String resolvePath(String path) {
        return normalizePath(path);
    }

    public static boolean canEdit(String path) {
        return isLocalPath(path) && new File(toLocalPath(path)).canWrite();
    }

    public static boolean isExcludedPath(String path) {
        return isHiddenPath(path) || isLimitedPath(path);
    }

    public static boolean isBackupPath(String path) {
        return path != null && path.contains("/backups/");
    }

    // ---- Android storage access (SAF) ----

    public static boolean isContentPath(String path) {
        return startsWith(path, "content://");
    }

    public static boolean isUriPath(String path) {
        return schemeOf(path) != null;
    }

    public static boolean isDocumentTreePath(String path) {
        return isContentPath(path) && path.contains("/tree/");
    }

    public static boolean needsDocumentAccess(String path) {
        return isSdcardPath(path) && !new File(path).canWrite();
    }

    public static boolean requiresDocumentAccess(String path) {
        return needsDocumentAccess(path);
    }

    public static boolean needsDocumentPermission(String path) {
        return needsDocumentAccess(path);
    }

    public static boolean needsDocumentUri(String path) {
        return needsDocumentAccess(path);
    }

    public static Uri convertDocumentUri(Uri uri) {
        String path = resolveFilePath(uri);
        return path != null ? Uri.fromFile(new File(path)) : uri;
    }

    /** A file path for a file:// uri or a media content uri; null when none is known. */
    public static String resolveFilePath(Uri uri) {
        if (uri == null) {
            return null;
        }
        if ("file".equals(uri.getScheme())) {
            return uri.getPath();
        }
        String path = uri.getPath();
        if (path != null && path.contains("/primary:")) {
            return getPrimaryStoragePath() + "/" + path.substring(path.lastIndexOf("/primary:") + 9);
        }
        return null;
    }

    public static String resolveContentPath(Uri uri) {
        return resolveFilePath(uri);
    }

    public static String resolveBiliPath(Uri uri) {
        return resolveFilePath(uri);
    }

    public static String getPathFromUri(Uri uri) {
        return resolveFilePath(uri);
    }

    public static String getPathFromUri(Context context, Uri uri) {
        String path = resolveFilePath(uri);
        if (path != null || uri == null) {
            return path;
        }
        try (Cursor c = context.getContentResolver().query(uri, new String[]{MediaStore.MediaColumns.DATA}, null, null, null)) {
            if (c != null && c.moveToFirst()) {
                return c.getString(0);
            }
        } catch (Exception ignored) {
        }
        return null;
    }

    // ---- categories and pages ----

    public static boolean isImagePath(String path) {
        return startsWith(path, "pic://");
    }

    public static boolean isPicturePath(String path) {
        return isImagePath(path);
    }

    public static boolean isPhotoPath(String path) {
        return isImagePath(path);
    }

    public static boolean isImageCategory(String path) {
        return isImagePath(path) || isGalleryPath(path);
    }

    public static boolean isGalleryPath(String path) {
        return startsWith(path, "gallery://");
    }

    public static boolean isVideoPath(String path) {
        return startsWith(path, "video://");
    }

    public static boolean isVideoCategory(String path) {
        return isVideoPath(path);
    }

    public static boolean isMusicPath(String path) {
        return startsWith(path, "music://");
    }

    public static boolean isAudioPath(String path) {
        return isMusicPath(path);
    }

    public static boolean isBookPath(String path) {
        return startsWith(path, "book://");
    }

    public static boolean isDocumentPath(String path) {
        return isBookPath(path);
    }

    public static boolean isAppPath(String path) {
        return startsWith(path, "app://");
    }

    public static boolean isAppRootPath(String path) {
        return "app://".equals(path);
    }

    public static boolean isAppCategoryPath(String path) {
        return isAppPath(path) && !isAppRootPath(path);
    }

    public static boolean isUserAppPath(String path) {
        return startsWith(path, "app://user");
    }

    public static boolean isSystemAppPath(String path) {
        return startsWith(path, "app://system");
    }

    public static boolean isAppSdcardPath(String path) {
        return startsWith(path, "app://sdcard");
    }

    public static boolean isAppLibraryPath(String path) {
        return isAppPath(path) || isApkPath(path);
    }

    /** True when the file lies in the app's folder (or is that folder). */
    public static boolean matchesAppPath(String folder, String file) {
        return folder != null && file != null && (file.equals(folder) || file.startsWith(folder.endsWith("/") ? folder : folder + "/"));
    }

    public static boolean isApkPath(String path) {
        return startsWith(path, "apk://");
    }

    public static boolean isCategoryPath(String path) {
        return startsWith(path, CATEGORY);
    }

    public static boolean isLibraryPath(String path) {
        return isCategoryPath(path);
    }

    public static boolean isMediaPath(String path) {
        return startsWith(path, "pic://", "video://", "music://", "gallery://");
    }

    public static boolean isMediaScannerPath(String path) {
        return isMediaPath(path);
    }

    public static boolean isMediaScanner2Path(String path) {
        return isBookPath(path);
    }

    public static boolean isMediaScanner3Path(String path) {
        return isApkPath(path);
    }

    public static boolean isSimpleAnalysisPath(String path) {
        return startsWith(path, "analysis://") && path.contains("simple");
    }

    public static boolean isImageAnalysisPath(String path) {
        return startsWith(path, "analysis://") && path.contains("pic");
    }

    public static boolean isVideoAnalysisPath(String path) {
        return startsWith(path, "analysis://") && path.contains("video");
    }

    public static boolean isFunctionPagePath(String path) {
        return startsWith(path, "function://");
    }

    public static boolean isToolPath(String path) {
        return startsWith(path, "tool://", "clean://", "analysis://", "du://", "log://");
    }

    public static boolean isRecentPath(String path) {
        return startsWith(path, "log://", "recent://");
    }

    public static boolean isHistoryPath(String path) {
        return isRecentPath(path);
    }

    public static boolean isBookmarkPath(String path) {
        return startsWith(path, "bookmark://");
    }

    public static boolean isQuickAccessPath(String path) {
        return startsWith(path, "quickaccess://");
    }

    public static boolean isRecyclePath(String path) {
        return startsWith(path, "recycle://");
    }

    public static boolean isRecycleRootPath(String path) {
        return "recycle://".equals(path);
    }

    public static boolean isRecycleBin(String path) {
        return isRecyclePath(path);
    }

    public static boolean isRecycleBinPath(String path) {
        return isRecyclePath(path);
    }

    public static boolean isEncryptPath(String path) {
        return startsWith(path, "encrypt://");
    }

    public static boolean isEncryptedPath(String path) {
        return isEncryptPath(path);
    }

    public static boolean isVaultPath(String path) {
        return isEncryptPath(path);
    }

    public static boolean isEncryptedFile(String path) {
        return path != null && path.endsWith(".eslock");
    }

    public static boolean isHiddenListPath(String path) {
        return startsWith(path, "hidelist://");
    }

    public static boolean isSearchPath(String path) {
        return startsWith(path, "search://");
    }

    public static boolean isSearchResultPath(String path) {
        return startsWith(path, "searchresult://");
    }

    public static boolean isWifiPath(String path) {
        return startsWith(path, "filesend://");
    }

    public static boolean isGamePath(String path) {
        return startsWith(path, "game://");
    }

    public static boolean isArchivePath(String path) {
        return startsWith(path, "archive://");
    }

    public static boolean isCompressPath(String path) {
        return isArchivePath(path);
    }

    public static boolean isCompressedPath(String path) {
        return isArchivePath(path);
    }

    /** An archive page's path without an entry part: the archive itself. */
    public static boolean isArchiveRoot(String path) {
        return getArchiveEntry(path).isEmpty();
    }

    /**
     * The archive file of an archive page's path ("archive://sdcard/a.zip", "archive:///sdcard/a.zip"
     * or "/sdcard/a.zip", each maybe followed by '*' and an entry such as "/dir"): "/sdcard/a.zip".
     */
    public static String getArchivePart(String path) {
        String rest = isArchivePath(path) ? path.substring("archive://".length()) : path;
        int star = rest.indexOf('*');
        if (star >= 0) {
            rest = rest.substring(0, star);
        }
        return rest.startsWith("/") || !isArchivePath(path) ? rest : "/" + rest;
    }

    /** The entry part of an archive page's path, after the '*': "/dir", or "" for the archive. */
    private static String getArchiveEntry(String path) {
        int star = path.indexOf('*');
        return star < 0 || star == path.length() - 1 ? "" : path.substring(star + 1);
    }

    public static String getEntryPath(String path) {
        return getArchiveEntry(path);
    }

    /** A page opened by a pseudo path: anything that is neither a local nor a remote file path. */
    public static boolean isSpecialPath(String path) {
        if (path == null) {
            return false;
        }
        if (path.startsWith("#")) {
            return true;
        }
        return !isLocalPath(path) && !isRemotePath(path) && !isContentPath(path) && !isArchivePath(path);
    }

    public static String getSpecialPathDisplay(String path) {
        if (path == null) {
            return null;
        }
        int scheme = path.indexOf("://");
        String s = (scheme < 0 ? path : path.substring(0, scheme)).replace("#", "");
        return s.isEmpty() ? path : Character.toUpperCase(s.charAt(0)) + s.substring(1).replace('_', ' ');
    }

    public static boolean isSpecialFolderPath(String path) {
        return isStoragePath(path);
    }

    /** Category, page and other paths that are no real folder. */
    public static boolean isVirtualPath(String path) {
        return isCategoryPath(path) || (isSpecialPath(path) && !isRemotePath(path));
    }

    public static boolean isAltProviderPath(String path) {
        return isDocumentTreePath(path);
    }

    public static boolean isAltProviderExtraPath(String path) {
        return isContentPath(path) && !isDocumentTreePath(path);
    }

    public static boolean isSupportedFile(String path) {
        return getExtension(path) != null;
    }

    // ---- by file name ----

    public static boolean isImageFile(String path) {
        return hasExtension(path, IMAGE_EXT);
    }

    public static boolean isPhotoFile(String path) {
        return isImageFile(path);
    }

    public static boolean isVideoFile(String path) {
        return hasExtension(path, VIDEO_EXT);
    }

    public static boolean isAudioFile(String path) {
        return hasExtension(path, AUDIO_EXT);
    }

    public static boolean isPlayableFile(String path) {
        return isAudioFile(path) || isVideoFile(path);
    }

    public static boolean isPlaylistFile(String path) {
        return hasExtension(path, PLAYLIST_EXT);
    }

    public static boolean isTextFile(String path) {
        return hasExtension(path, TEXT_EXT);
    }

    public static boolean isApkFile(String path) {
        return "apk".equalsIgnoreCase(getExtension(path));
    }

    public static boolean isZipFile(String path) {
        return "zip".equalsIgnoreCase(getExtension(path));
    }

    // ---- network ----

    public static boolean isRemotePath(String path) {
        return startsWith(path, REMOTE);
    }

    public static boolean isNetworkPath(String path) {
        return isRemotePath(path);
    }

    public static boolean isRemoteStoragePath(String path) {
        return isRemotePath(path);
    }

    public static boolean isProtocolPath(String path) {
        return isRemotePath(path);
    }

    public static boolean isServerPath(String path) {
        return isRemotePath(path);
    }

    public static boolean isStreamPath(String path) {
        return startsWith(path, "http://", "https://");
    }

    public static boolean isHttpPath(String path) {
        return isStreamPath(path);
    }

    public static boolean isSmbPath(String path) {
        return startsWith(path, "smb://");
    }

    public static boolean isLanPath(String path) {
        return isSmbPath(path);
    }

    public static boolean isNetPath(String path) {
        return startsWith(path, "net://", "mynetwork://", "scannedserver://");
    }

    public static boolean isNetworkRoot(String path) {
        return "net://".equals(path) || "mynetwork://".equals(path);
    }

    public static String getNetRoot(String path) {
        return getServerRoot(path);
    }

    public static boolean isFtpPath(String path) {
        return startsWith(path, "ftp://", "ftps://", "ftpes://", "sftp://");
    }

    public static boolean isFtpsPath(String path) {
        return startsWith(path, "ftps://");
    }

    public static boolean isFtpesPath(String path) {
        return startsWith(path, "ftpes://");
    }

    public static boolean isSftpPath(String path) {
        return startsWith(path, "sftp://");
    }

    public static boolean isFtpServerPath(String path) {
        return startsWith(path, "ftpsvr://");
    }

    public static boolean isWebdavPath(String path) {
        return startsWith(path, "webdav://", "webdavs://");
    }

    public static boolean isNfsPath(String path) {
        return startsWith(path, "nfs://");
    }

    public static boolean isNfsServerPath(String path) {
        return startsWith(path, "nfssvr://");
    }

    public static boolean isAdbPath(String path) {
        return startsWith(path, "adb://");
    }

    public static boolean isBluetoothPath(String path) {
        return startsWith(path, "bt://");
    }

    public static boolean isMtpPath(String path) {
        return startsWith(path, "mtp://");
    }

    public static boolean isDlnaPath(String path) {
        return startsWith(path, "dlna_device://", "dlna://");
    }

    public static boolean isDlnaServerPath(String path) {
        return "dlna_device://".equals(path);
    }

    public static boolean isSharePath(String path) {
        return startsWith(path, "remote://");
    }

    public static boolean isPcsPath(String path) {
        return startsWith(path, "pcs://");
    }

    public static boolean isGDrivePath(String path) {
        return startsWith(path, "gdrive://");
    }

    public static boolean isGoogleDrivePath(String path) {
        return isGDrivePath(path);
    }

    public static boolean isGoogleAccountPath(String path) {
        return startsWith(path, "gaccount://");
    }

    public static boolean isGooglePlusPath(String path) {
        return startsWith(path, "gplus://");
    }

    public static boolean isGooglePhotoPath(String path) {
        return startsWith(path, "gphoto://");
    }

    public static boolean isDropboxPath(String path) {
        return startsWith(path, "dropbox://");
    }

    public static boolean isDropboxRootPath(String path) {
        return "dropbox://".equals(path);
    }

    public static boolean isBoxPath(String path) {
        return startsWith(path, "box://");
    }

    public static boolean isNetDiskPath(String path) {
        return startsWith(path, "netdisk://", "onedrive://", "gdrive://", "dropbox://", "box://", "pcs://");
    }

    public static boolean isNetDrivePath(String path) {
        return isNetDiskPath(path);
    }

    public static boolean isCloudStoragePath(String path) {
        return isNetDiskPath(path);
    }

    public static boolean isAccountPath(String path) {
        return isNetDiskPath(path) && getUserName(path) != null;
    }

    public static boolean usesGroupPermission(String path) {
        return isSdcardPath(path);
    }

    public static boolean usesInclusiveEndOffset(String path) {
        return isFtpPath(path);
    }

    public static boolean usesExclusiveEndOffset(String path) {
        return !usesInclusiveEndOffset(path);
    }

    /** "user:pass@host:port" of a network path, or null. */
    private static String getAuthority(String path) {
        String scheme = schemeOf(path);
        if (scheme == null) {
            return null;
        }
        String rest = path.substring(scheme.length());
        int slash = rest.indexOf('/');
        return slash < 0 ? rest : rest.substring(0, slash);
    }

    private static String getUserInfo(String path) {
        String auth = getAuthority(path);
        int at = auth == null ? -1 : auth.lastIndexOf('@');
        return at < 0 ? null : auth.substring(0, at);
    }

    public static String getHostAndPort(String path) {
        String auth = getAuthority(path);
        return auth == null ? null : auth.substring(auth.lastIndexOf('@') + 1);
    }

    public static String getHost(String path) {
        String hp = getHostAndPort(path);
        if (hp == null) {
            return null;
        }
        int colon = hp.lastIndexOf(':');
        return colon < 0 ? hp : hp.substring(0, colon);
    }

    /** The port of a network path, or -1 when none is given. */
    public static int getPort(String path) {
        String hp = getHostAndPort(path);
        int colon = hp == null ? -1 : hp.lastIndexOf(':');
        try {
            return colon < 0 ? -1 : Integer.parseInt(hp.substring(colon + 1));
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    /** The user name, without a "domain;" prefix, decoded; null when the path has none. */
    public static String getUserName(String path) {
        String info = getUserInfo(path);
        if (info == null) {
            return null;
        }
        int colon = info.indexOf(':');
        String user = colon < 0 ? info : info.substring(0, colon);
        int semi = user.indexOf(';');
        return decodeString(semi < 0 ? user : user.substring(semi + 1));
    }

    public static String getUser(String path) {
        return getUserName(path);
    }

    public static String getUsername(String path) {
        return getUserName(path);
    }

    public static String getNetUserName(String path) {
        return getUserName(path);
    }

    public static String getAccountName(String path) {
        return getUserName(path);
    }

    public static String getPassword(String path) {
        String info = getUserInfo(path);
        int colon = info == null ? -1 : info.indexOf(':');
        return colon < 0 ? null : decodeString(info.substring(colon + 1));
    }

    /** The "domain" of a "smb://domain;user:pass@host/" path, or null. */
    public static String getDomain(String path) {
        String info = getUserInfo(path);
        int semi = info == null ? -1 : info.indexOf(';');
        return semi < 0 ? null : decodeString(info.substring(0, semi));
    }

    /** The path on the server, starting with "/". */
    public static String getRemotePath(String path) {
        String scheme = schemeOf(path);
        if (scheme == null) {
            return path;
        }
        String rest = path.substring(scheme.length());
        int slash = rest.indexOf('/');
        return slash < 0 ? "/" : rest.substring(slash);
    }

    public static String getPathAfterHost(String path) {
        return getRemotePath(path);
    }

    /** "scheme://user:pass@host:port/" of a network path. */
    public static String getServerRoot(String path) {
        String scheme = schemeOf(path);
        return scheme == null ? null : scheme + getAuthority(path) + "/";
    }

    public static String getHostPath(String path) {
        return getServerRoot(path);
    }

    public static boolean isHostRoot(String path) {
        return schemeOf(path) != null && getAuthority(path).length() > 0 && "/".equals(getRemotePath(path));
    }

    public static boolean isServerRoot(String path) {
        return isHostRoot(path);
    }

    /** The page of the saved SMB servers, "smb://" (no host). */
    public static boolean isSmbRoot(String path) {
        return "smb://".equals(path);
    }

    public static boolean isHostPath(String path) {
        return schemeOf(path) != null && getAuthority(path).length() > 0;
    }

    public static boolean isLocalHost(String path) {
        String host = getHost(path);
        return "localhost".equals(host) || "127.0.0.1".equals(host);
    }

    public static boolean isOnSameDevice(String p1, String p2) {
        String r1 = getStorageRoot(p1);
        return r1 != null && r1.equals(getStorageRoot(p2));
    }

    /** Drops "user:pass@" from a network path. */
    public static String stripCredentials(String path) {
        String info = getUserInfo(path);
        return info == null ? path : path.replace(info + "@", "");
    }

    /** "scheme://user:password@" and the path ("host:port/dir/" on a server, "/" on a cloud account's drive). */
    public static String buildNetPath(String scheme, String user, String password, String path) {
        StringBuilder sb = new StringBuilder(scheme.endsWith("://") ? scheme : scheme + "://");
        if (user != null && !user.isEmpty()) {
            sb.append(encode(user));
            if (password != null) {
                sb.append(':').append(encode(password));
            }
            sb.append('@');
        }
        return sb.append(path).toString();
    }

    public static String encode(String s) {
        return encodeString(s);
    }

    public static String encodeString(String s) {
        try {
            return s == null ? null : URLEncoder.encode(s, "UTF-8").replace("+", "%20");
        } catch (UnsupportedEncodingException e) {
            return s;
        }
    }

    public static String decodeString(String s) {
        try {
            return s == null ? null : URLDecoder.decode(s.replace("+", "%2B"), "UTF-8");
        } catch (Exception e) {
            return s;
        }
    }

    /** 0 for a local path, 1 for a remote one, 2 for any other (page or category). */
    public static int getPathType(String path) {
        return isLocalPath(path) ? 0 : isRemotePath(path) ? 1 : 2;
    }

    public static String toPathPrefix(String path) {
        return formatPath(path, true);
    }

    public static String toMountPrefix(String path) {
        return formatPath(getStorageRoot(path), true);
    }

    public static String toRootPath(String path, boolean quote) {
        String local = toLocalPath(path);
        if (local == null) {
            local = path;
        }
        return quote ? "\"" + local + "\"" : local;
    }

    /** Mount points are not changed without root: nothing to restore. */
    public static String[] remountForPath(String path, String mode) {
        return null;
    }

    public static void restoreMount(String[] changes) {
    }

    /** Local files below dir whose names contain query (case-insensitive). */
    public static String[] queryFiles(String dir, String query) {
        List<String> result = new ArrayList<>();
        File[] files = dir == null ? null : new File(dir).listFiles();
        if (files != null) {
            for (File f : files) {
                if (f.getName().toLowerCase(Locale.ROOT).contains(query.toLowerCase(Locale.ROOT))) {
                    result.add(f.getAbsolutePath());
                }
            }
        }
        return result.toArray(new String[0]);
    }
}
