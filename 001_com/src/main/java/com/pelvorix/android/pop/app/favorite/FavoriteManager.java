/*
 * Keeps the single in-memory list of favorites, loads it at startup and writes it back to a JSON
 * bookmark file after each change. load either migrates legacy shortcut files into the list or
 * reads the bookmark file, never both. Each change edits the list on the caller's thread, posts a
 * snapshot to a worker for writing, and fires EventBus so views such as HomeFavoriteAdapter
 * reload.
 */
package com.pelvorix.android.pop.app.favorite;

import com.pelvorix.android.pop.app.shortcut.ShortcutFormat;
import com.pelvorix.android.pop.AppStorage;
import com.pelvorix.android.pop.utils.ShortcutUtils;
import com.pelvorix.android.util.EventBus;
import com.pelvorix.android.util.TaskExecutor;
import com.pelvorix.fs.FileObject;
import com.pelvorix.fs.util.FileUtils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class FavoriteManager {
    /**
     * A plain ArrayList with no locking; the lock below guards only the file writes, not this
     * list.
     */
    private final List<Favorite> favorites = new ArrayList<>();
    private final Object lock = new Object();

    /**
     * The holder class defers creating the instance until getInstance first runs, and the JVM's
     * class initialization makes that creation happen once.
     */
    private static class InstanceHolder {
        public static final FavoriteManager instance = new FavoriteManager();
    }

    private FavoriteManager() {
    }

    public static FavoriteManager getInstance() {
        return InstanceHolder.instance;
    }

    private static final String bookmarkFile = AppStorage.dataDirectory + "/bookmark.json";

    /**
     * When the legacy shortcut directory exists, the defaults plus its shortcuts are appended,
     * saved and the directory deleted; returning true tells load to skip the bookmark file.
     */
    private boolean migrateLegacy() {
        File shortcutDir = new File(AppStorage.shortcutDirectory);
        boolean migrated = false;
        if (shortcutDir.exists()) {
            List<ShortcutFormat> shortcuts = loadShortcuts(shortcutDir);
            for (ShortcutFormat format : shortcuts) {
                Favorite favorite = Favorite.fromShortcut(format);
                favorites.add(favorite);
            }
            saveBookmarks();
            FileUtils.deleteFile(shortcutDir);
            migrated = true;
        }
        return migrated;
    }

    private void saveBookmarks() {
        // Copies the list now so the worker writes the state at the time of the call, not a list
        // edited afterwards.
        List<Favorite> favs = new ArrayList<>(favorites);
        TaskExecutor.postToWorker(() -> {
            synchronized (lock) {
                File bookmarks = new File(bookmarkFile);
                File dir = bookmarks.getParentFile();
                if (!dir.exists()) {
                    dir.mkdirs();
                }
                try {
                    if (!bookmarks.exists()) {
                        bookmarks.createNewFile();
                    }
                    GsonBuilder builder = new GsonBuilder();
                    // Only Expose fields are written, which keeps the icon out of the file.
                    builder.excludeFieldsWithoutExposeAnnotation();
                    FileUtils.writeFile(bookmarks, builder.create().toJson(new FavoriteData(favs)));
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    private void loadBookmarks() {
        try {
            String s = FileUtils.readFile(new File(bookmarkFile));
            Gson gson = new Gson();
            FavoriteData json = gson.fromJson(s, FavoriteData.class);
            if (json != null) {
                List<Favorite> favorites = json.getFavorites();
                if (favorites != null) {
                    // Loaded entries go ahead of any already in the list; an empty file parses to
                    // null and adds nothing.
                    this.favorites.addAll(0, favorites);
                }
            }
            // Icons are not stored, so each entry gets its icon and directory flag rebuilt; a read
            // failure jumps past this and leaves the list as it was.
            refreshIcons();

        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private static List<ShortcutFormat> loadShortcuts(File shortcutDir) {
        List<ShortcutFormat> shortcuts = new ArrayList<>();
        // Defaults come first, then one entry per regular file; a file that fails to load is
        // skipped.
        shortcuts.addAll(ShortcutUtils.getDefaultShortcuts());
        File[] files = shortcutDir.listFiles();
        if (files != null) {
            for (File file : files) {
                if (file.isFile()) {
                    try {
                        ShortcutFormat shortcut = ShortcutFormat.loadShortcut(file);
                        shortcuts.add(shortcut);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        return shortcuts;
    }

    private void refreshIcons() {
        for (Favorite favorite : favorites) {
            Favorite.refreshIcon(favorite);
        }
    }

    public void load() {
        if (!migrateLegacy()) {
            loadBookmarks();
        }
    }

    public List<FileObject> getFavorites() {
        return new ArrayList<>(favorites);
    }

    public void addFavorite(String title, String path) {
        ShortcutFormat format = new ShortcutFormat();
        format.shortcutName = title;
        format.targetLocation = path;
        Favorite favorite = Favorite.fromShortcut(format);
        favorites.add(0, favorite);
        saveBookmarks();
        EventBus.notifyChanged();
    }

    public void updateFavorite(Favorite favorite, String title, String path) {
        favorite.setTitle(title);
        favorite.setPath(path);
        saveBookmarks();
        EventBus.notifyChanged();
    }

    public void removeFavorites(List<FileObject> infos) {
        // Favorite does not override equals, so only the very same instances are removed.
        favorites.removeAll(infos);
        saveBookmarks();
        EventBus.notifyChanged();
    }

    public void moveFavorite(int fromPosition, int toPosition, boolean notify) {
        // Swaps rather than shifts: moving 0 to 2 in A, B, C gives C, B, A. Both positions must be
        // in range.
        Collections.swap(favorites, fromPosition, toPosition);
        if (notify) {
            EventBus.notifyChanged();
        }
        saveBookmarks();
    }

    public List<ShortcutFormat> toShortcuts() {
        List<ShortcutFormat> shortcuts = new ArrayList<>();
        for (Favorite favorite : favorites) {
            shortcuts.add(favorite.toShortcut());
        }
        return shortcuts;
    }
}
