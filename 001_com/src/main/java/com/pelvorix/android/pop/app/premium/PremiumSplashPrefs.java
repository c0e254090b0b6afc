/*
 * Stores splash display statistics in a private SharedPreferences file: a total show count, an
 * active show count and the last show time in epoch milliseconds. Each counter is raised by
 * reading the stored value (default 0) and writing it back plus one with apply(), which saves to
 * disk asynchronously.
 */
package com.pelvorix.android.pop.app.premium;

import android.content.Context;
import android.content.SharedPreferences;

import com.pelvorix.android.pop.FexApplication;

public class PremiumSplashPrefs {

    private static SharedPreferences prefs;

    static {
        // Runs once, when the class is first used, so FexApplication's app context must already be
        // available at that point.
        prefs = FexApplication.getAppContext().getSharedPreferences("pref_premium_splash", Context.MODE_PRIVATE);
    }

    public static void incrementShowCount() {
        int count = getShowCount();
        prefs.edit().putInt("show_count", count + 1).apply();
    }

    public static void incrementActiveShowCount() {
        int count = getActiveShowCount();
        prefs.edit().putInt("active_show_count", count + 1).apply();
    }

    public static void recordLastShowTime() {
        prefs.edit().putLong("last_show_t", System.currentTimeMillis()).apply();
    }

    private static int getShowCount() {
        return prefs.getInt("show_count", 0);
    }

    private static int getActiveShowCount() {
        return prefs.getInt("active_show_count", 0);
    }

    public void setListener(PremiumListener listener) {
    }

    public void clear() {
    }
}
