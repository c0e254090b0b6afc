package com.pelvorix.android.pop.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.pelvorix.android.pop.AppSettings;
import com.pelvorix.android.pop.FexApplication;
import com.pelvorix.android.util.PathUtils2;
import com.pelvorix.fs.FileObject;

import java.io.File;
import java.util.Map;
import java.util.TreeMap;

/**
 * The hide list: the files and folders the user hid from the explorer, kept by path (with whether
 * each is a folder) until they are unhidden. Changes are kept in memory and written by save. Also
 * which entries a listing leaves out: hidden ones (names starting with a dot, and the hide list's)
 * while "show hidden files" is off.
 */
public class FileUtils {
    private static final String PREFS = "hide_list";
    private static TreeMap<String, Boolean> hidden;
    private static SharedPreferences loadedFrom;
    /** The list has changes that save has not written yet. */
    public static boolean changed;

    /** One hidden entry: its path, whether it is a folder, and the place shown under its name. */
    public static class HiddenItem {
        public final String path;
        public final boolean isDir;
        public final String detail;

        public HiddenItem(String path, boolean isDir, String detail) {
            this.path = path;
            this.isDir = isDir;
            this.detail = detail;
        }
    }

    private static SharedPreferences prefs() {
        return FexApplication.getInstance().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    private static synchronized TreeMap<String, Boolean> hidden() {
        if (hidden == null || loadedFrom != prefs()) {
            loadedFrom = prefs();
            hidden = new TreeMap<>();
            for (Map.Entry<String, ?> e : prefs().getAll().entrySet()) {
                hidden.put(e.getKey(), Boolean.TRUE.equals(e.getValue()));
            }
        }
        return hidden;
    }

    public static synchronized void addHidden(String path, boolean isDir) {
        hidden().put(path, isDir);
        changed = true;
    }

    public static synchronized void removeHidden(String path) {
        hidden().remove(path);
        changed = true;
    }

    public static synchronized void clearHidden() {
        hidden().clear();
        changed = true;
    }

    public static synchronized boolean isHidden(String path) {
        return hidden().containsKey(path);
    }

    /** The hidden entries by path, each shown under its folder. */
    public static synchronized HiddenItem[] getHiddenItems() {
        HiddenItem[] items = new HiddenItem[hidden().size()];
        int i = 0;
        for (Map.Entry<String, Boolean> e : hidden().entrySet()) {
            items[i++] = new HiddenItem(e.getKey(), e.getValue(), PathUtils2.getParentPath(e.getKey()));
        }
        return items;
    }

    /** Writes the list; it stays as it is on disk when the write fails. */
    public static synchronized void save() {
        SharedPreferences.Editor editor = prefs().edit().clear();
        for (Map.Entry<String, Boolean> e : hidden().entrySet()) {
            editor.putBoolean(e.getKey(), e.getValue());
        }
        if (!editor.commit()) {
            throw new IllegalStateException("The hide list could not be saved");
        }
    }

    /** The path to open for a hidden entry, or null when it is gone. */
    public static String resolvePath(String path) {
        return path != null && new File(path).exists() ? path : null;
    }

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
    public static boolean isFiltered(FileInfo info, FileObject file, int mode) {
        if (!file.getName().startsWith(".") && !isHidden(file.getPath())) {
            return false;
        }
        return file.isDirectory() ? info.hideFolders : info.hideFiles;
    }
}
