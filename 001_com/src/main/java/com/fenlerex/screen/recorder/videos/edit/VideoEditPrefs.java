/*
 * Stores a "new function" flag for each VideoEditTabFactory.NewFuncId plus a pending
 * save-broadcast flag in the private sp_video_edit preferences. The constructor seeds a true flag
 * for each id that has no key yet and, if any id was seeded, sets the pending flag in the same
 * batch. markNewFuncUsed clears one flag, then clears the pending flag once no id is still
 * flagged. Reads default to false for absent keys.
 */
package com.fenlerex.screen.recorder.videos.edit;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.annotation.NonNull;

import com.fenlerex.screen.recorder.videos.edit.activities.VideoEditTabFactory;

import app.core.PreferenceStore;

public class VideoEditPrefs extends PreferenceStore {
    private static final String KEY_SAVE_BROADCAST_PENDING = "k_svebrd";
    /**
     * A feature key is this prefix followed by the enum constant's toString().
     */
    private static final String KEY_NEW_FUNCTION_FLAG_PREFIX = "k_nfp_";

    private static VideoEditPrefs instance;
    private Context context;

    /**
     * Keeps the application context when one exists, so the singleton does not hold the caller's
     * context; otherwise it falls back to the given context.
     */
    private VideoEditPrefs(Context context) {
        Context applicationContext = context.getApplicationContext();
        if (applicationContext != null) {
            this.context = applicationContext;
        } else {
            this.context = context;
        }

        VideoEditTabFactory.NewFuncId[] ids = VideoEditTabFactory.NewFuncId.values();
        initNewFuncFlags(ids);
    }

    /**
     * An enum with no constants clears every stored value instead. Existing keys are left as they
     * are, so a flag already set false by markNewFuncUsed stays false across restarts; only ids
     * with no key yet start as true.
     */
    private void initNewFuncFlags(VideoEditTabFactory.NewFuncId[] ids) {
        if (ids.length == 0) {
            clearAll();
            return;
        }

        beginBatch();
        boolean shouldSaveBroadcast = false;
        for (VideoEditTabFactory.NewFuncId id : ids) {
            if (!contains(KEY_NEW_FUNCTION_FLAG_PREFIX + id.toString())) {
                shouldSaveBroadcast = true;
                putBoolean(KEY_NEW_FUNCTION_FLAG_PREFIX + id.toString(), true);
            }
        }

        if (shouldSaveBroadcast) {
            putBoolean(KEY_SAVE_BROADCAST_PENDING, true);
        }
        commitBatch();
    }

    /**
     * Only the first caller's context is used; the argument is ignored once the instance exists.
     */
    public static VideoEditPrefs getInstance(Context context) {
        if (instance == null) {
            synchronized (VideoEditPrefs.class) {
                if (instance == null) {
                    instance = new VideoEditPrefs(context);
                }
            }
        }
        return instance;
    }

    @Override
    protected SharedPreferences createPrefs() {
        return context.getSharedPreferences("sp_video_edit", Context.MODE_PRIVATE);
    }

    public void resetSaveBroadcastFlag() {
        putBoolean(KEY_SAVE_BROADCAST_PENDING, false);
    }

    public boolean isNewFuncPromoted(@NonNull VideoEditTabFactory.NewFuncId newFuncId) {
        return getBoolean(
                KEY_NEW_FUNCTION_FLAG_PREFIX + newFuncId.toString(), false);
    }

    public boolean isSaveBroadcastPending() {
        return getBoolean(KEY_SAVE_BROADCAST_PENDING, false);
    }

    /**
     * For example, with A flagged and B already false, marking A clears A, the scan finds no
     * flagged id, and the pending flag is reset. If B were still flagged, the pending flag would
     * stay set.
     */
    public void markNewFuncUsed(@NonNull VideoEditTabFactory.NewFuncId newFuncId) {
        putBoolean(KEY_NEW_FUNCTION_FLAG_PREFIX + newFuncId.toString(), false);
        if (isSaveBroadcastPending()) {
            boolean needSaveBroadcast = false;
            VideoEditTabFactory.NewFuncId[] ids = VideoEditTabFactory.NewFuncId.values();
            for (VideoEditTabFactory.NewFuncId id : ids) {
                if (isNewFuncPromoted(id)) {
                    needSaveBroadcast = true;
                    break;
                }
            }
            if (!needSaveBroadcast) {
                resetSaveBroadcastFlag();
            }
        }
    }
}
