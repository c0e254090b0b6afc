/*
 * Caches the storage roots and the camera and screenshot folders found under them, and tests for
 * .nomedia markers and a thumbnail cache file. Both lists are built on the first call and then
 * reused, so folders created later are not added.
 */
package app.core;

import android.text.TextUtils;

import com.pelvorix.android.util.Logger;
import com.pelvorix.fs.util.FileUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class MediaPathUtils {
    private static List<String> storageRoots = null;
    private static List<String> cameraDirs = null;

    private static final String nomedia = ".nomedia";

    /**
     * fileList must not be null. The length 8 is the length of ".nomedia" and avoids the
     * case-insensitive compare for other names.
     */
    public static boolean containsNoMediaMarker(String[] fileList) {
        if (fileList.length == 0) {
            return false;
        }

        for (String fileName : fileList) {
            if (fileName.length() == 8) {
                if (fileName.equalsIgnoreCase(nomedia)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Locks on the class, as getStorageRoots does, so the list is built only once. Each root is
     * joined with each of seven relative folders, e.g. /sdcard/ plus DCIM/Camera/ gives
     * /sdcard/DCIM/Camera/, and only folders that exist as directories are kept.
     */
    public static synchronized List<String> getCameraFolders() {
        if (cameraDirs == null) {
            String path;
            String[] subPaths = new String[]{"DCIM/Camera/", "DCIM/100MEDIA/", "DCIM/100ANDRO/", "DCIM/Screenshots/",
                    "Pictures/Screenshots/", "sina/weibo/", "tencent/QQ_Images/"};
            cameraDirs = new ArrayList<>();
            List<String> roots = getStorageRoots();
            for (String rootPath : roots) {
                for (int i = 0; i < 7; i++) {
                    path = rootPath + subPaths[i];
                    File file = new File(path);
                    if (file.exists() && file.isDirectory()) {
                        cameraDirs.add(path);
                    } else {
                        Logger.e("LocalPathUtils", "no exist path:" + path);
                    }
                }
            }
        }

        return cameraDirs;
    }

    public static synchronized List<String> getStorageRoots() {
        if (storageRoots == null) {
            List<String> roots = DownloadUtils.getStoragePaths();
            storageRoots = new ArrayList<>();

            for (String path : roots) {
                // The trailing slash lets the relative folders be appended directly.
                if (!path.endsWith("/")) {
                    path = path + "/";
                }
                storageRoots.add(path);
            }
        }

        return storageRoots;
    }

    public static boolean isThumbnailCache(String path) {
        if (TextUtils.isEmpty(path)) {
            // A null or empty path counts as a cache. The prefix test uses the lower-cased
            // relative path, so the match ignores case.
            return true;
        }
        path = FileUtils.getRelativePath(path);
        if (!TextUtils.isEmpty(path) && path.toLowerCase().startsWith("/dcim/.thumbnails/.thumbdata3")) {
            return true;
        }
        return false;
    }
}
