/*
 * Static logging helpers under the "DLNA" tag, all gated by the shared enabled flag, which starts
 * false so nothing is logged until code sets it. Every method ends in Log.e, directly or through
 * logWithTag, so warnings, debug and info messages are all written at error level.
 */
package app.core;

import android.util.Log;

public class DlnaLog {
    public static boolean enabled = false;

    public static void logDlnaError(String msg) {
        if (enabled) {
            Log.e("DLNA", msg);
        }
    }

    public static void logDlnaWarning(String msg) {
        if (enabled) {
            Log.e("DLNA", msg);
        }
    }

    public static void logDlnaTagged(String msg) {
        if (enabled) {
            logWithTag("DLNA", msg);
        }
    }

    /**
     * These check the flag only inside logWithTag, which gives the same result as the checked
     * wrappers above.
     */
    public static void d(String msg) {
        logWithTag("DLNA", msg);
    }

    public static void debug(String msg) {
        logWithTag("DLNA", msg);
    }

    public static void i(String msg) {
        logWithTag("DLNA", msg);
    }

    public static void e(String msg) {
        logDlnaError(msg);
    }

    public static void error(String msg) {
        logDlnaError(msg);
    }

    public static void logWithTag(String tag, String msg) {
        if (enabled) {
            Log.e(tag, msg);
        }
    }
}
