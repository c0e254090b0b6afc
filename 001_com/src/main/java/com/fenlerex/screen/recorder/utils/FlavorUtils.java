/*
 * Decides whether the FSE feature is on and remembers the decision in its own shared-preferences
 * file. The stored mode is 0 when nothing has been decided yet, 1 for enabled and 2 for disabled.
 * On the first query the default is computed once and saved, so later region changes don't alter
 * the result.
 */
package com.fenlerex.screen.recorder.utils;

import android.content.Context;
import android.content.SharedPreferences;

import app.core.PreferenceStore;
import app.core.DebugFlags;

public class FlavorUtils {

    /**
     * Debug builds always enable it; otherwise it is enabled outside mainland China.
     */
    private static boolean shouldEnableFse(Context context) {
        if (DebugFlags.debugEnabled) {
            return true;
        }
        return !CountryUtils.isChineseMainland(context);
    }

    public static boolean isFseEnabled(Context context) {
        boolean enabled;
        switch (FlavorPrefs.getInstance(context).getFseMode()) {
            case 1:
                enabled = true;
                break;
            case 0:
                enabled = shouldEnableFse(context);
                // Stores 1 or 2 so that later calls take the fixed branches and skip the region
                // check.
                FlavorPrefs.getInstance(context).setFseMode(enabled ? 1 : 2);
                break;
            default:
                enabled = false;
                break;
        }
        return enabled;
    }

    public static class FlavorPrefs extends PreferenceStore {

        private static FlavorPrefs instance;

        /**
         * Held so that the singleton keeps the application context rather than a short-lived one;
         * the passed context is used only when that is null.
         */
        private Context appContext;

        private FlavorPrefs(Context context) {
            appContext = context.getApplicationContext();
            if (appContext == null) {
                appContext = context;
            }
        }

        /**
         * Double-checked creation; only the context passed on the first call is used.
         */
        public static FlavorPrefs getInstance(Context context) {
            if (instance == null) {
                synchronized (FlavorPrefs.class) {
                    if (instance == null) {
                        instance = new FlavorPrefs(context);
                    }
                }
            }
            return instance;
        }

        @Override
        protected SharedPreferences createPrefs() {
            return appContext.getSharedPreferences("sp_flavor", Context.MODE_PRIVATE);
        }

        public int getFseMode() {
            return getInt("k_fse", 0);
        }

        public void setFseMode(int fseMode) {
            putInt("k_fse", fseMode);
        }

    }

}
