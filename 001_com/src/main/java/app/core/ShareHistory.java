package app.core;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Remembers when each share target (by activity class name) was last used for a kind of media
 * (the result screen's type: 0 video, 4 GIF), so recently used targets sort first.
 */
public class ShareHistory extends PreferenceStore {
    private static ShareHistory instance;

    private final Context appContext;

    private ShareHistory(Context context) {
        Context app = context.getApplicationContext();
        appContext = app != null ? app : context;
    }

    public static ShareHistory getInstance(Context context) {
        if (instance == null) {
            synchronized (ShareHistory.class) {
                if (instance == null) {
                    instance = new ShareHistory(context);
                }
            }
        }
        return instance;
    }

    @Override
    protected SharedPreferences createPrefs() {
        return appContext.getSharedPreferences("sp_share_history", Context.MODE_PRIVATE);
    }

    /** 0 when the target was never used for this type. */
    public long getLastShareTime(String className, int type) {
        return getLong(type + "_" + className, 0);
    }

    public void setLastShareTime(String className, int type, long time) {
        putLong(type + "_" + className, time);
    }
}
