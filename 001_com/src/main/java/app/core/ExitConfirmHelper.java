package app.core;

import android.app.Activity;

import com.pelvorix.android.statistics.EventTracker;

/**
 * Runs a tool screen's save as the user leaves it with the edit confirmed, and logs which tool it
 * was under its key ("crop", "speed", "stitch").
 */
public class ExitConfirmHelper {
    private static final String EVENT = "video_edit_save";

    /** Told when the save is confirmed. */
    public interface OnExitListener {
        void onConfirm();
    }

    public static void confirm(Activity activity, final OnExitListener listener, String key) {
        confirmAndRun(activity, new Runnable() {
            @Override
            public void run() {
                listener.onConfirm();
            }
        }, key);
    }

    public static void confirmAndRun(Activity activity, Runnable action, String key) {
        if (activity.isFinishing()) {
            return;
        }
        execute(action, key);
    }

    public static void execute(Runnable action, String key) {
        EventTracker.logEvent(EVENT, key);
        action.run();
    }
}
