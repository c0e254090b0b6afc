/*
 * Finds where recordings can be stored on the main, emulated storage and on a removable card, and
 * reports how much space those places have. Each side has two lookups, tried in this order: a
 * directory based on the storage volumes, then the app's own Movies directory from
 * getExternalFilesDirs. Paths that pass isMountedDirectory are cached in four static fields, which
 * reset() clears. The space methods never read or fill that cache and search afresh on each call.
 */
package app.core;

import android.content.Context;
import android.os.Build;
import android.os.Environment;
import android.text.TextUtils;

import java.io.File;

public class StorageUtils {
    /**
     * The first two slots hold main-storage results and the last two hold removable-card results;
     * null means nothing has been found yet.
     */
    private static String primaryExternalPath;
    private static String primarySdCardPath;
    private static String secondarySdCardPath;
    private static String emulatedMoviesPath;

    private static String findEmulatedMoviesDir(Context context) {
        final String DIRECTORY_MOVIES = Environment.DIRECTORY_MOVIES;
        File[] paths = context.getExternalFilesDirs(DIRECTORY_MOVIES);
        if (paths == null)
            return null;
        // Returns the first existing app Movies directory that lies on emulated storage; an entry
        // that makes isExternalStorageEmulated throw is skipped rather than ending the search.
        for (File path : paths)
            if (path != null && path.exists())
                try {
                    if (Environment.isExternalStorageEmulated(path))
                        return path.getAbsolutePath();
                } catch (Exception e) {
                    continue;
                }
        return null;
    }

    private static String findPrimaryStorageDir(Context context) {
        File file = Environment.getExternalStorageDirectory();
        if (!file.exists())
            return null;

        String dir = null;

        boolean hasRemovableStorage;
        try {
            // If the device's external storage directory is a non-emulated, removable card, the
            // main storage is looked up among the volumes instead. A check that throws counts as
            // not removable.
            hasRemovableStorage = !Environment.isExternalStorageEmulated(file)
                    && Environment.isExternalStorageRemovable(file);

        } catch (Exception e) {
            hasRemovableStorage = false;
        }

        if (hasRemovableStorage) {
            // The loop does not stop at a match, so with several emulated volumes the last one
            // listed wins; with none, the result is null.
            for (StorageVolumeHelper helper : StorageVolumeManager.getInstance(context).getVolumes()) {
                if (helper.isEmulated()) {
                    dir = helper.getPath();
                }
            }
        } else {
            dir = file.getAbsolutePath();
        }

        return dir;
    }

    public static String[] getStoragePaths(Context context) {
        // Each slot is filled only while it is empty. A path that is found but not mounted leaves
        // the slot null, so the next call searches again.
        if (TextUtils.isEmpty(primaryExternalPath)) {
            String path = findPrimaryStorageDir(context);
            if (isMountedDirectory(path))
                primaryExternalPath = path;
            else
                primaryExternalPath = null;
        }

        if (TextUtils.isEmpty(emulatedMoviesPath)) {
            String path = findEmulatedMoviesDir(context);
            if (isMountedDirectory(path))
                emulatedMoviesPath = path;
            else
                emulatedMoviesPath = null;
        }

        // Index 0 is the main storage path and index 1 the Movies directory; either may be null.
        return new String[]{primaryExternalPath, emulatedMoviesPath};
    }

    public static String getStoragePath(Context context) {
        // Only the main-storage slot is checked here, so a cached Movies path is not returned
        // directly and both lookups run again.
        if (!TextUtils.isEmpty(primaryExternalPath)) {
            return primaryExternalPath;
        }

        {
            String path = findPrimaryStorageDir(context);
            if (isMountedDirectory(path)) {
                primaryExternalPath = path;
                return path;
            }
        }

        {
            String path = findEmulatedMoviesDir(context);
            if (isMountedDirectory(path)) {
                emulatedMoviesPath = path;
                return path;
            }
        }

        return null;
    }

    public static String[] getSecondaryStoragePaths(Context context) {
        // Same caching pattern as getStoragePaths, applied to the removable volume and the app's
        // Movies directory on removable storage.
        if (TextUtils.isEmpty(primarySdCardPath)) {
            String path = findSecondaryStorageDir(context);
            if (isMountedDirectory(path))
                primarySdCardPath = path;
            else
                primarySdCardPath = null;
        }

        if (TextUtils.isEmpty(secondarySdCardPath)) {
            String path = findRemovableMoviesDir(context);
            if (isMountedDirectory(path))
                secondarySdCardPath = path;
            else
                secondarySdCardPath = null;
        }

        return new String[]{primarySdCardPath, secondarySdCardPath};
    }

    public static String getSecondaryStoragePath(Context context) {
        if (!TextUtils.isEmpty(primarySdCardPath)) {
            // The cached card path must still be mounted and writable; if it is not, fresh lookups
            // follow without clearing the slot.
            String path = checkWritablePath(primarySdCardPath);
            if (!TextUtils.isEmpty(path)) {
                return path;
            }
        }
        String path = checkWritablePath(findSecondaryStorageDir(context));
        if (!TextUtils.isEmpty(path)) {
            primarySdCardPath = path;
            return path;
        }
        path = checkWritablePath(findRemovableMoviesDir(context));
        if (!TextUtils.isEmpty(path)) {
            secondarySdCardPath = path;
        }
        // Null when neither lookup yields a mounted, writable directory.
        return path;
    }

    public static String checkWritablePath(String path) {
        if (path == null) {
            return null;
        }
        // Mounting is checked before the write probe, so no probe directory is created on
        // unmounted storage.
        if (isMountedDirectory(path) && isWritableDirectory(path)) {
            return path;
        }
        return null;
    }

    private static String findRemovableMoviesDir(Context context) {
        String dirMovies = Environment.DIRECTORY_MOVIES;
        File[] paths = context.getExternalFilesDirs(dirMovies);
        if (paths == null)
            return null;

        // Counterpart of findEmulatedMoviesDir that keeps the first existing directory on
        // removable storage.
        for (File path : paths) {
            if (path == null || !path.exists())
                continue;
            try {
                if (Environment.isExternalStorageRemovable(path))
                    return path.getAbsolutePath();
            } catch (Exception e) {
                continue;
            }
        }
        return null;
    }

    public static String findSecondaryStorageDir(Context context) {
        String dir = null;

        // Takes the first removable volume in list order.
        for (StorageVolumeHelper helper : StorageVolumeManager.getInstance(context).getVolumes()) {
            if (!helper.isRemovable())
                continue;

            dir = helper.getPath();
            break;
        }

        // Below Android 6.0 an empty result falls back to the SECONDARY_STORAGE environment
        // variable, which may also be unset and give null.
        if (TextUtils.isEmpty(dir) && Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            dir = System.getenv("SECONDARY_STORAGE");
        }

        return dir;
    }

    public static long getStorageTotalSpace(Context context) {
        {
            // The main-storage directory is used without a mount check, and the Movies directory
            // is used only when it is null; 0 means neither was found.
            String path = findPrimaryStorageDir(context);
            if (path != null) {
                return totalSpaceOf(new File(path));
            }
        }

        {
            String path = findEmulatedMoviesDir(context);
            if (path != null) {
                return totalSpaceOf(new File(path));
            }
        }

        return 0;
    }

    public static long getStorageUsableSpace(Context context) {
        {
            String path = findPrimaryStorageDir(context);
            if (path != null) {
                return usableSpaceOf(new File(path));
            }
        }

        {
            String path = findEmulatedMoviesDir(context);
            if (path != null) {
                return usableSpaceOf(new File(path));
            }
        }

        return 0;
    }

    public static long getSecondaryTotalSpace(Context context) {
        {
            // Unlike the main-storage methods, each candidate here must also be mounted before its
            // space is read.
            String path = findSecondaryStorageDir(context);
            if (path != null && isMountedDirectory(path)) {
                return totalSpaceOf(new File(path));
            }
        }

        {
            String path = findRemovableMoviesDir(context);
            if (path != null && isMountedDirectory(path)) {
                return totalSpaceOf(new File(path));
            }
        }

        return 0;
    }

    public static long getSecondaryUsableSpace(Context context) {
        {
            String path = findSecondaryStorageDir(context);
            if (path != null && isMountedDirectory(path)) {
                return usableSpaceOf(new File(path));
            }
        }

        {
            String path = findRemovableMoviesDir(context);
            if (path != null && isMountedDirectory(path)) {
                return usableSpaceOf(new File(path));
            }
        }

        return 0;
    }

    public static long totalSpaceOf(File dir) {
        // A null or missing directory gives 0.
        if (dir == null || !dir.exists()) {
            return 0;
        }
        return dir.getTotalSpace();
    }

    public static long usableSpaceOf(File dir) {
        if (dir == null || !dir.exists()) {
            return 0;
        }
        return dir.getUsableSpace();
    }

    public static boolean hasSecondaryStorage(Context context) {
        return checkWritablePath(findSecondaryStorageDir(context)) != null;
    }

    public static boolean isWritableDirectory(String path) {
        if (TextUtils.isEmpty(path)) {
            return false;
        }
        File dir = new File(path);
        // canWrite alone is not relied on: true is returned only if a probe directory can really
        // be created, and it is then deleted.
        if (dir.exists() && dir.isDirectory() && dir.canWrite()) {
            File tempDir = new File(path + File.separator + ".tmp" + System.currentTimeMillis());
            // The probe name is .tmp followed by the current milliseconds. While that name exists
            // a 1 is appended, so .tmp123 becomes .tmp1231, then .tmp12311.
            while (tempDir.exists()) {
                tempDir = new File(tempDir.getAbsolutePath() + "1");
            }
            if (tempDir.mkdirs()) {
                tempDir.delete();
                return true;
            }
        }
        return false;
    }

    public static boolean isMountedDirectory(String path) {
        if (TextUtils.isEmpty(path))
            return false;

        File dir = new File(path);

        if (!dir.exists() || !dir.isDirectory())
            return false;

        String state;
        try {
            // getExternalStorageState(File) can throw, including a linkage error on Android
            // versions that lack it, so Throwable is caught. The fallback gives the real state
            // only for the device's main external storage directory and treats any other path as
            // unmounted.
            state = Environment.getExternalStorageState(dir);
        } catch (Throwable e) {
            state = TextUtils.equals(Environment.getExternalStorageDirectory().getAbsolutePath(), path)
                    ? Environment.getExternalStorageState() : Environment.MEDIA_UNMOUNTED;
        }

        return Environment.MEDIA_MOUNTED.equals(state);
    }

    /**
     * Clears all four cache slots so the next lookups search the device again, for example after
     * storage has been mounted or removed.
     */
    public static void reset() {
        primaryExternalPath = null;
        emulatedMoviesPath = null;
        primarySdCardPath = null;
        secondarySdCardPath = null;
    }
}
