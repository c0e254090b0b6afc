package com.pelvorix.android.pop.utils;

import com.pelvorix.android.pop.AppSettings;
import com.pelvorix.fs.FileInfo2;

/**
 * Which entries a listing leaves out: hidden files and folders (names starting with a dot) while
 * "show hidden files" is off.
 */
public class FileUtils {

    /** What a listing at one path hides. */
    public static class FileInfo {
        public boolean hideFiles;
        public boolean hideFolders;
    }

    /** The filter for the path's listing, or null when it shows everything. */
    public static FileInfo getFilterInfo(String path, int mode) {
        if (AppSettings.getInstance().isShowHiddenFiles()) {
            return null;
        }
        FileInfo info = new FileInfo();
        info.hideFiles = true;
        info.hideFolders = true;
        return info;
    }

    /** True when the listing leaves the file out. */
    public static boolean isFiltered(FileInfo info, FileInfo2 file, int mode) {
        if (!file.getName().startsWith(".")) {
            return false;
        }
        return file.isDirectory() ? info.hideFolders : info.hideFiles;
    }
}
