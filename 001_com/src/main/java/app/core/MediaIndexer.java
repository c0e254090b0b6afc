package app.core;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.List;

/**
 * Per-file attributes of the recorder's media (the app a capture was attached to, and so on),
 * stored under key + path. Changes between a begin call and its matching end call are written
 * together; outside such a batch each change is written at once.
 */
public class MediaIndexer {
    private static MediaIndexer instance;
    private final SharedPreferences prefs;
    private SharedPreferences.Editor batch;

    private MediaIndexer(Context context) {
        prefs = context.getApplicationContext().getSharedPreferences("media_index", Context.MODE_PRIVATE);
    }

    public static synchronized MediaIndexer getInstance(Context context) {
        if (instance == null) {
            instance = new MediaIndexer(context);
        }
        return instance;
    }

    public synchronized void begin() {
        batch = prefs.edit();
    }

    public void beginEdit() {
        begin();
    }

    public void beginTransaction() {
        begin();
    }

    public void beginUpdate() {
        begin();
    }

    public void open() {
        begin();
    }

    public synchronized void commit() {
        if (batch != null) {
            batch.commit();
            batch = null;
        }
    }

    public void commitEdit() {
        commit();
    }

    public void endEdit() {
        commit();
    }

    public void endTransaction() {
        commit();
    }

    public void endUpdate() {
        commit();
    }

    public void close() {
        commit();
    }

    public String getString(String path, String key, String defValue) {
        return prefs.getString(key + path, defValue);
    }

    private synchronized void put(String path, String key, String value) {
        SharedPreferences.Editor editor = batch != null ? batch : prefs.edit();
        if (value == null) {
            editor.remove(key + path);
        } else {
            editor.putString(key + path, value);
        }
        if (batch == null) {
            editor.commit();
        }
    }

    public void removeValue(String path, String key) {
        put(path, key, null);
    }

    public void removeAttach(String path, String key) {
        removeValue(path, key);
    }

    public void removeAttribute(String path, String key) {
        removeValue(path, key);
    }

    public void copyValue(String srcPath, String dstPath, String key) {
        String value = getString(srcPath, key, null);
        if (value != null) {
            put(dstPath, key, value);
        }
    }

    public void copyAttribute(String srcPath, String dstPath, String key) {
        copyValue(srcPath, dstPath, key);
    }

    /**
     * Gives dstPath the value of the first source that has one; for a "last" key, of the last.
     */
    public void indexEntries(List<String> srcPaths, String dstPath, String key) {
        boolean fromEnd = key.endsWith("last");
        for (int i = 0; i < srcPaths.size(); i++) {
            String src = srcPaths.get(fromEnd ? srcPaths.size() - 1 - i : i);
            if (getString(src, key, null) != null) {
                copyValue(src, dstPath, key);
                return;
            }
        }
    }

    public void copyProperty(List<String> srcPaths, String dstPath, String key) {
        indexEntries(srcPaths, dstPath, key);
    }

    public void addVideos(List<String> srcPaths, String dstPath, String key) {
        indexEntries(srcPaths, dstPath, key);
    }
}
