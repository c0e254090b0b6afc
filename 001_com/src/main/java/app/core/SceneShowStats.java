package app.core;

import android.content.Context;
import android.content.SharedPreferences;

import com.pelvorix.android.pop.FexApplication;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * What has been shown of the scenes, kept in preferences: when and which scene was shown last,
 * when each unlock scene was shown, the once-only full-screen guide, and today's show counts (all
 * scenes, and per cms name), which start again from 0 on a new day.
 */
public class SceneShowStats {
    private static SharedPreferences prefs() {
        return FexApplication.getInstance().getSharedPreferences("scene_show_stats", Context.MODE_PRIVATE);
    }

    private static String today() {
        return new SimpleDateFormat("yyyyMMdd", Locale.US).format(new Date());
    }

    public static long getLastShowDate() {
        return prefs().getLong("last_show_date", 0);
    }

    public static void recordLastShowDate() {
        prefs().edit().putLong("last_show_date", System.currentTimeMillis()).apply();
    }

    public static int getLastShowType() {
        return prefs().getInt("last_show_type", 0);
    }

    public static void setLastShowType(int type) {
        prefs().edit().putInt("last_show_type", type).apply();
    }

    public static long getUnlockLastDate(String key) {
        return prefs().getLong("unlock_date_" + key, 0);
    }

    public static void recordUnlockDate(String key) {
        prefs().edit().putLong("unlock_date_" + key, System.currentTimeMillis()).apply();
    }

    /** True once the full-screen guide has been shown. */
    public static boolean shouldShowFullScreen() {
        return prefs().getBoolean("full_screen_shown", false);
    }

    public static void markFullScreenOnce() {
        prefs().edit().putBoolean("full_screen_shown", true).apply();
    }

    public static int getTotalTimesPerDay() {
        return getTimesPerDay("");
    }

    public static void incrementTotalTimesPerDay() {
        incrementTimesPerDay("");
    }

    public static int getTimesPerDay(String cmsName) {
        return prefs().getInt("times_" + today() + "_" + cmsName, 0);
    }

    public static void incrementTimesPerDay(String cmsName) {
        prefs().edit().putInt("times_" + today() + "_" + cmsName, getTimesPerDay(cmsName) + 1).apply();
    }
}
