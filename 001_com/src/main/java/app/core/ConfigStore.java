package app.core;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The recorder's own settings in SharedPreferences: where edits are saved (0 internal, 1 external
 * storage) and which one-time guides and tips have been shown.
 */
public class ConfigStore {
    private static ConfigStore instance;
    private final SharedPreferences prefs;

    private ConfigStore(Context context) {
        prefs = context.getApplicationContext().getSharedPreferences("recorder_config", Context.MODE_PRIVATE);
    }

    public static synchronized ConfigStore getInstance(Context context) {
        if (instance == null) {
            instance = new ConfigStore(context);
        }
        return instance;
    }

    public int getStorageMode() {
        return prefs.getInt("storage_mode", 0);
    }

    public void setStorageMode(int mode) {
        prefs.edit().putInt("storage_mode", mode).apply();
    }

    /**
     * The save location is the storage mode.
     */
    public void setSaveLocation(int mode) {
        setStorageMode(mode);
    }

    public boolean isPreciseCutTipShown() {
        return prefs.getBoolean("precise_cut_tip_shown", false);
    }

    public void setPreciseCutTipShown() {
        prefs.edit().putBoolean("precise_cut_tip_shown", true).apply();
    }

    /**
     * True the first time only.
     */
    private boolean once(String key) {
        if (prefs.getBoolean(key, false)) {
            return false;
        }
        prefs.edit().putBoolean(key, true).apply();
        return true;
    }

    public boolean shouldShowCutSliderGuide() {
        return once("cut_slider_guide_shown");
    }

    public boolean shouldShowRemoveMiddleSliderGuide() {
        return once("remove_middle_slider_guide_shown");
    }

    public boolean isTabGuideNeeded() {
        return prefs.getBoolean("tab_guide_needed", true);
    }

    public void setTabGuideNeeded(boolean needed) {
        prefs.edit().putBoolean("tab_guide_needed", needed).apply();
    }

    public boolean isStitchGuideNeeded() {
        return prefs.getBoolean("stitch_guide_needed", true);
    }

    public void setStitchGuideNeeded(boolean needed) {
        prefs.edit().putBoolean("stitch_guide_needed", needed).apply();
    }

    public long getDateAdded(String name) {
        return prefs.getLong("date_added_" + name, 0L);
    }

    public long getSavedFileSize(String name) {
        return prefs.getLong("file_size_" + name, 0L);
    }
}
