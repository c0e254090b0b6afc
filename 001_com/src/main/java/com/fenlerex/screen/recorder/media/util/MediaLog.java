/*
 * Gates all SDK logging on one static flag, which is off until setEnabled(true). Each message is
 * prefixed with the calling thread's name and the module.
 */
package com.fenlerex.screen.recorder.media.util;

import android.util.Log;

/**
 * Debug logging helper. Logs are disabled by default.
 */
public class MediaLog {
    /**
     * A plain static field read on every call; setEnabled changes it for the whole process.
     */
    private static boolean enabled = false;

    public static void logError(String module, String message) {
        if (enabled) {
            Log.e("DuMediaSDK", formatMessage(module, message));
        }
    }

    public static void logErrorWithThrowable(String module, String message, Throwable throwable) {
        if (enabled) {
            Log.e("DuMediaSDK", formatMessage(module, message), throwable);
        }
    }

    /**
     * Throws only while logging is enabled; when disabled, the call returns silently and execution
     * continues.
     */
    public static void fail(String message) {
        if (enabled) {
            throw new IllegalStateException(message, null);
        }
    }

    /**
     * Produces "{thread}[module] message", e.g. "{main}[mcut] selected codec: name".
     */
    private static String formatMessage(String module, String message) {
        StringBuffer buf = new StringBuffer();
        buf.append("{").append(Thread.currentThread().getName()).append("}");
        buf.append("[").append(module).append("] ");
        buf.append(message);
        return buf.toString();
    }

    public static void logInfo(String module, String message) {
        if (enabled) {
            Log.i("DuMediaSDK", formatMessage(module, message));
        }
    }

    public static boolean isEnabled() {
        return enabled;
    }

    public static void setEnabled(boolean enabled) {
        MediaLog.enabled = enabled;
    }

    public static void logWarning(String module, String message) {
        if (enabled) {
            Log.w("DuMediaSDK", formatMessage(module, message));
        }
    }
}
