/*
 * Gives typed get and put access to a SharedPreferences that subclasses create, with an optional
 * batch mode. Outside a batch, each write opens its own editor and applies it at once. Between
 * beginBatch and commitBatch, writes queue on one shared editor and are applied together. The
 * preferences instance is cached unless isCacheEnabled returns false.
 */
package app.core;

import android.annotation.SuppressLint;
import android.content.SharedPreferences;

public abstract class PreferenceStore {

    private SharedPreferences cachedPrefs;

    private SharedPreferences getPrefs() {
        // With caching off, the cache is dropped and createPrefs runs on every call.
        if (!isCacheEnabled()) {
            cachedPrefs = null;
            return createPrefs();
        }
        if (cachedPrefs == null) {
            cachedPrefs = createPrefs();
        }
        return cachedPrefs;
    }

    private SharedPreferences.Editor batchEditor;

    protected abstract SharedPreferences createPrefs();

    protected boolean isCacheEnabled() {
        return true;
    }

    public void clearAll() {
        // Within a batch the clear is only queued, and Android performs an editor's clear before
        // its puts whatever the call order.
        if (batchEditor != null) {
            batchEditor.clear();
        } else {
            getPrefs().edit().clear().apply();
        }
    }

    public boolean contains(String key) {
        return getPrefs().contains(key);
    }

    @SuppressLint("CommitPrefEdits")
    public void beginBatch() {
        // Calling this twice replaces the editor and loses the writes queued on the first one.
        batchEditor = getPrefs().edit();
    }

    public void commitBatch() {
        // Throws NullPointerException if no batch is open.
        batchEditor.apply();
        batchEditor = null;
    }

    /**
     * Reads bypass the batch editor, so values put during an open batch stay invisible until
     * commitBatch.
     */
    public boolean getBoolean(String key, boolean defaultValue) {
        return getPrefs().getBoolean(key, defaultValue);
    }

    public int getInt(String key, int defaultValue) {
        return getPrefs().getInt(key, defaultValue);
    }

    public long getLong(String key, long defaultValue) {
        return getPrefs().getLong(key, defaultValue);
    }

    public String getString(String key, String defaultValue) {
        return getPrefs().getString(key, defaultValue);
    }

    public void putBoolean(String key, boolean value) {
        if (batchEditor != null) {
            batchEditor.putBoolean(key, value);
        } else {
            getPrefs().edit().putBoolean(key, value).apply();
        }
    }

    public void putInt(String key, int value) {
        if (batchEditor != null) {
            batchEditor.putInt(key, value);
        } else {
            getPrefs().edit().putInt(key, value).apply();
        }
    }

    public void putLong(String key, long value) {
        if (batchEditor != null) {
            batchEditor.putLong(key, value);
        } else {
            getPrefs().edit().putLong(key, value).apply();
        }
    }

    public void putString(String key, String value) {
        if (batchEditor != null) {
            batchEditor.putString(key, value);
        } else {
            getPrefs().edit().putString(key, value).apply();
        }
    }

    public void remove(String key) {
        if (batchEditor != null) {
            batchEditor.remove(key);
        } else {
            getPrefs().edit().remove(key).apply();
        }
    }

}
