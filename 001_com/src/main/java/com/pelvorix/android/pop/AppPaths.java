package com.pelvorix.android.pop;

import android.os.Environment;

import java.io.File;

/**
 * The storage roots: the primary (internal) storage the program opens by default and a removable
 * SD card when one is mounted.
 */
public class AppPaths {

    /** The primary external storage, e.g. /storage/emulated/0. */
    public static String getDefaultPath() {
        return Environment.getExternalStorageDirectory().getAbsolutePath();
    }

    public static String getAppDir() {
        return getDefaultPath();
    }

    public static String getDefaultStoragePath() {
        return getDefaultPath();
    }

    public static String getExternalStoragePath() {
        return getDefaultPath();
    }

    public static String getInternalStoragePath() {
        return getDefaultPath();
    }

    public static String getMainPath() {
        return getDefaultPath();
    }

    public static String getPrimaryPath() {
        return getDefaultPath();
    }

    public static String getRootPath() {
        return getDefaultPath();
    }

    public static String getStoragePath() {
        return getDefaultPath();
    }

    public static String getStorageRoot() {
        return getDefaultPath();
    }

    /** The root of a mounted removable SD card, or null when there is none. */
    public static String getSdcardPath() {
        File[] dirs = FexApplication.getInstance().getExternalFilesDirs(null);
        for (File dir : dirs) {
            if (dir != null && Environment.isExternalStorageRemovable(dir)
                    && Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState(dir))) {
                String p = dir.getAbsolutePath();
                int i = p.indexOf("/Android/");
                return i > 0 ? p.substring(0, i) : p;
            }
        }
        return null;
    }
}
