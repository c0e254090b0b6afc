/*
 * Keeps one static GestureStore that mirrors a "gestures" file under the app storage base path,
 * along with a cached list of entry names and a set of names that recognition skips. load() reads
 * the file into a fresh store and swaps it in, and it does nothing more once a load has succeeded.
 * addGesture and removeGesture change the in-memory store, then call save(), which rewrites the
 * whole file and rebuilds the name list, and they roll the change back when saving fails.
 * recognize() answers only while the ready flag, which each load() call reads from settings, is
 * true.
 */
package com.pelvorix.android.ui.guesture;

import android.gesture.Gesture;
import android.gesture.GestureStore;
import android.gesture.Prediction;

import com.pelvorix.android.pop.AppFlags;
import com.pelvorix.android.pop.AppSettings;
import com.pelvorix.android.pop.AppStorage;
import com.pelvorix.android.pop.FexApplication;
import com.pelvorix.fs.FileSystemException;
import com.pelvorix.fs.impl.local.LocalFile;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;

public class GestureLibrary {
    /**
     * Replaced as a whole by load(), so callers keep using the previous store until a read
     * completes.
     */
    private static GestureStore store = new GestureStore();
    /**
     * Set true only after a complete read, so a load() that throws leaves it false and the next
     * load() tries again.
     */
    private static boolean loaded = false;
    /**
     * Null until the first successful load() or save(); both rebuild it from the store's entry
     * names.
     */
    private static List<String> gestureNames;
    public static boolean enabled = true;
    /**
     * Refreshed from settings on every load() call, even when the store is already loaded.
     */
    public static boolean ready = false;

    private static String gesturesPath;
    /**
     * Names in this set are passed over by recognize(); load() empties it.
     */
    private static HashSet<String> ignoredNames = new HashSet<>();

    public static boolean addGesture(String name, Gesture gesture) {
        // GestureStore.addGesture appends to a name's existing list, so the entry is cleared first
        // to leave exactly this one gesture under the name.
        store.removeEntry(name);
        store.addGesture(name, gesture);
        unignore(name);

        // save
        if (save()) {
            return true;
        } else {
            // The entry is dropped on failure, and any gesture that was stored under this name
            // before the call is not put back, because it was removed before adding.
            store.removeEntry(name);
            return false;
        }
    }

    public static void unignore(String name) {
        ignoredNames.remove(name);
    }

    public static Gesture getGesture(String name) {
        // A name can hold several gestures; only the first one is returned, and null is returned
        // when the name is unknown or empty.
        ArrayList<Gesture> gestures = store.getGestures(name);
        if (gestures == null || gestures.size() <= 0) {
            return null;
        }

        return gestures.get(0);
    }

    public static boolean isAvailable() {
        return !AppFlags.gestureDisabled && loaded;
    }

    public static List<String> getGestureNames() {
        return gestureNames;
    }

    public static void load() {
        // Runs before the loaded check, so calling load() again picks up a changed setting without
        // reading the file again.
        ready = AppSettings.getInstance().isGestureEnabled();
        if (loaded) {
            return;
        }

        InputStream in = null;
        try {
            ignoredNames.clear();
            GestureStore loadedStore = new GestureStore();
            gesturesPath = AppStorage.basePath + "/gestures";
            // When the file does not exist, the new store stays empty and loading still counts as
            // a success.
            if (LocalFile.exists(gesturesPath)) {
                in = LocalFile.openInputStream(FexApplication.getInstance(), gesturesPath);
                loadedStore.load(in);
                in.close();
            }
            // The swap happens only after the stream was read without an exception, so a failed
            // read keeps the old store and names.
            store = loadedStore;
            // update names
            gestureNames = new LinkedList<String>();
            for (String name : store.getGestureEntries()) {
                gestureNames.add(name);
            }
            loaded = true;
        } catch (Exception e) {
            // Any failure, including a malformed file, is swallowed here and only marks the
            // library as not loaded.
            loaded = false;
        } finally {
            try {
                if (in != null) {
                    in.close();
                }
            } catch (Exception ee) {
            }
        }
    }

    /**
     * GestureStore returns predictions best score first, so the loop walks them in that order and
     * gives up at the first NaN score or the first score below 2.0. For example, [open 3.5
     * (ignored), copy 2.4] gives "copy", while [open 1.8] gives null.
     */
    public static String recognize(Gesture gesture) {
        if (!ready) {
            return null;
        }

        ArrayList<Prediction> predictions = store.recognize(gesture);
        if (predictions == null) {
            return null;
        } else {
            if (predictions.size() <= 0) {
                return null;
            } else {
                for (int i = 0; i < predictions.size(); i++) {
                    // too many noise, discard this prediction
                    if (Double.isNaN(predictions.get(i).score)) {
                        return null;
                    }
                    // not accuracy enough, discard
                    if (predictions.get(i).score < 2.0) {
                        return null;
                    }

                    String name = predictions.get(i).name;
                    // not ignored
                    if (!ignoredNames.contains(name)) {
                        return name;
                    }
                }
                return null;
            }
        }
    }

    public static void reload() {
        load();
    }

    public static boolean removeGesture(String name) {
        // The list is read before the entry is removed so that its first gesture can be restored
        // if saving fails.
        ArrayList<Gesture> gestures = store.getGestures(name);
        store.removeEntry(name);
        if (save()) {
            return true;
        } else {
            if (gestures.size() > 0) {
                store.addGesture(name, gestures.get(0));
            }
            return false;
        }
    }

    /**
     * Creates only the final directory of the base path, then overwrites the gestures file with
     * the full store. It returns true only when the write succeeded; a failure to close the stream
     * makes it return false, because the return in the finally block replaces the earlier true.
     */
    public static boolean save() {
        File file = new File(AppStorage.basePath);
        if (!file.exists()) {
            if (!file.mkdir()) {
                return false;
            }
        }
        OutputStream out = null;
        try {
            gesturesPath = AppStorage.basePath + "/gestures";
            out = LocalFile.openOutputStream(gesturesPath);
            store.save(out);

            // update names
            gestureNames = new LinkedList<String>();
            {
                for (String name : store.getGestureEntries()) {
                    gestureNames.add(name);
                }
            }
            return true;
        } catch (FileSystemException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                if (out != null) {
                    out.close();
                    out = null;
                }
            } catch (IOException e) {
                e.printStackTrace();
                return false;
            }
        }
        return false;
    }

}
