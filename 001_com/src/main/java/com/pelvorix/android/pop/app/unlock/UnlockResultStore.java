/*
 * Keeps per-lock unlock results in two forms. One is a persisted boolean under the key lockId +
 * "_card_result" in the default SharedPreferences, mirrored by an in-memory list. The other is a
 * separate in-memory map of string states. isResultRecorded consults only the list, which starts
 * empty, so persisted flags count only after restoreResults has been called with the relevant ids.
 */
package com.pelvorix.android.pop.app.unlock;

import android.content.SharedPreferences;
import android.text.TextUtils;

import androidx.preference.PreferenceManager;

import com.pelvorix.android.pop.FexApplication;

import java.util.ArrayList;
import java.util.List;
import java.util.WeakHashMap;

public class UnlockResultStore {
    /**
     * Weakly keyed by lock id: an entry can vanish once its key string is no longer strongly
     * referenced elsewhere.
     */
    private WeakHashMap<String, String> resultCache = new WeakHashMap<>();
    /**
     * Ids saved or restored since this store was constructed.
     */
    private List<String> resultList = new ArrayList<>();

    public UnlockResultStore() {
        init();
    }

    private void init() {
    }

    public void saveResult(String lockId) {
        if (TextUtils.isEmpty(lockId)) {
            return;
        }
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(FexApplication.getInstance());
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean(lockId + "_card_result", true);
        // commit writes synchronously, so the flag is stored before the id is added to the list.
        editor.commit();
        resultList.add(lockId);
    }

    public String getCachedResult(String key) {
        if (TextUtils.isEmpty(key)) {
            return null;
        }
        return resultCache.get(key);
    }

    public String getStoredString(String key) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(FexApplication.getInstance());
        // Returns "" rather than null when the key is absent.
        return prefs.getString(key, "");
    }

    public void restoreResults(String[] lockIds) {
        if (lockIds == null) {
            return;
        }
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(FexApplication.getInstance());
        for (String lockId : lockIds) {
            // Only ids whose stored flag is true are re-saved. saveResult rewrites the same true
            // flag and appends the id to the list.
            if (prefs.getBoolean(lockId + "_card_result", false)) {
                saveResult(lockId);
            }
        }
    }


    public boolean hasCachedResult(String key) {
        if (TextUtils.isEmpty(key)) {
            return false;
        }
        return resultCache.containsKey(key);
    }

    public void onReset(String lockId) {

    }

    public boolean isResultRecorded(String lockId) {
        if (TextUtils.isEmpty(lockId)) {
            return false;
        }
        return resultList.contains(lockId);
    }

    public void removeCachedResult(String lockId) {
        if (TextUtils.isEmpty(lockId)) {
            return;
        }
        resultCache.remove(lockId);
    }

    public void removeStoredValue(String key) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(FexApplication.getInstance());
        SharedPreferences.Editor editor = prefs.edit();
        editor.remove(key);
        editor.commit();
    }

    public void clearResult(String lockId) {
        if (TextUtils.isEmpty(lockId)) {
            return;
        }
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(FexApplication.getInstance());
        SharedPreferences.Editor editor = prefs.edit();
        // The flag is set to false rather than removed, which restoreResults treats the same as an
        // absent key.
        editor.putBoolean(lockId + "_card_result", false);
        editor.commit();
        // List.remove(Object) drops only the first matching entry.
        resultList.remove(lockId);
    }

    public void cacheResult(String lockId, String state) {
        // Both key and state must be non-empty, so an empty state is never cached.
        if (TextUtils.isEmpty(lockId) || TextUtils.isEmpty(state)) {
            return;
        }
        resultCache.put(lockId, state);
    }
}
