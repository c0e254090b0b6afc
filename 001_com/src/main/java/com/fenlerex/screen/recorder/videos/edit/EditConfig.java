/*
 * Keeps the caption-related "first shown" flags for the video editor in their own private
 * SharedPreferences file. Both flags read true until the matching setter stores a value, and the
 * getters and setters go through PreferenceStore's getBoolean and putBoolean. One process-wide
 * instance is made lazily with double-checked locking and holds the application context.
 */
package com.fenlerex.screen.recorder.videos.edit;

import android.content.Context;
import android.content.SharedPreferences;

import app.core.PreferenceStore;

public class EditConfig extends PreferenceStore {

    private static final String FILE_NAME = "sp_video_edit_config";

    private static final String KEY_CAPTION_FIRST_SHOWN = "k_dd_cptn_frst_shwn";
    private static final String KEY_CAPTION_TIME_FIRST_SHOWN = "k_dd_cptn_frst_shwn_cptn_tm";

    private static EditConfig instance;

    private Context appContext;

    /**
     * Keeps the application context so the singleton does not hold an Activity. It falls back to
     * the given context if getApplicationContext returns null.
     */
    private EditConfig(Context context) {
        Context applicationContext = context.getApplicationContext();
        appContext = applicationContext != null ? applicationContext : context;
    }

    /**
     * Only the first caller's context is used. Later calls return the same instance whatever
     * context they pass.
     */
    public static EditConfig getInstance(Context context) {
        if (instance == null) {
            synchronized (EditConfig.class) {
                if (instance == null) {
                    instance = new EditConfig(context);
                }
            }
        }

        return instance;
    }

    /**
     * Supplies PreferenceStore with the sp_video_edit_config file that all four accessors read and
     * write.
     */
    @Override
    protected SharedPreferences createPrefs() {
        return appContext.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
    }

    public boolean isCaptionFirstShown() {
        return getBoolean(KEY_CAPTION_FIRST_SHOWN, true);
    }

    public boolean isCaptionTimeFirstShown() {
        return getBoolean(KEY_CAPTION_TIME_FIRST_SHOWN, true);
    }

    public void setCaptionFirstShown(boolean result) {
        putBoolean(KEY_CAPTION_FIRST_SHOWN, result);
    }

    public void setCaptionTimeFirstShown(boolean result) {
        putBoolean(KEY_CAPTION_TIME_FIRST_SHOWN, result);
    }
}
