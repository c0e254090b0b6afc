package app.core;

import android.app.Activity;

/**
 * Runs a tool screen's save ("crop", "speed", "stitch") through the editor host's premium check:
 * the action is reported to the host under its key, and where the host supports premium the save
 * runs only for a premium user.
 */
public class ExitConfirmHelper {

    /** Told when the save may go ahead. */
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
        if (AppContextHolder.isSupportPremium()) {
            AppContextHolder.reportPayment(key);
            if (!AppContextHolder.isPremiumUser()) {
                return;
            }
        }
        action.run();
    }
}
