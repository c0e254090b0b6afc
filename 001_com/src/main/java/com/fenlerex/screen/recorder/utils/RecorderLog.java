/*
 * Wraps android.util.Log under the single tag "DURecorder" at debug, info, warning and error
 * levels, with optional throwables. Every message is prefixed with the calling thread's name and
 * the module. Two methods raise IllegalStateException instead of logging.
 */
package com.fenlerex.screen.recorder.utils;

import android.util.Log;

import androidx.annotation.Nullable;

import app.core.DebugFlags;

public class RecorderLog {
    // Logging and the illegal-state checks are active only when the debug flag is set
    private static boolean enabled = DebugFlags.logEnabled;

    @Deprecated
    public static void logDebug(String module, String log) {
        if (enabled) {
            Log.d("DURecorder", formatMessage(module, log));
        }
    }

    public static void logError(String module, String log) {
        if (enabled) {
            Log.e("DURecorder", formatMessage(module, log));
        }
    }

    public static void logErrorWithCause(String module, String log, Throwable throwable) {
        if (enabled) {
            Log.e("DURecorder", formatMessage(module, log), throwable);
        }
    }

    /**
     * Callers cannot rely on this to stop execution, because when the flag is off the call returns
     * normally and the caller carries on.
     */
    public static void throwIllegalState(String log) {
        if (enabled) {
            throw new IllegalStateException(log, null);
        }
    }

    public static void throwIllegalStateWithCause(String log, @Nullable Throwable cause) {
        if (enabled) {
            throw new IllegalStateException(log, cause);
        }
    }

    /**
     * A call on a thread named main with module "Video" and log "start" gives "{main}[Video]
     * start".
     */
    private static String formatMessage(String module, String log) {
        return new StringBuffer().append("{").append(Thread.currentThread().getName()).append("}")
                .append("[").append(module).append("] ").append(log).toString();
    }

    public static void logInfo(String module, String log) {
        if (enabled) {
            Log.i("DURecorder", formatMessage(module, log));
        }
    }

    public static void logWarning(String module, String log) {
        if (enabled) {
            Log.w("DURecorder", formatMessage(module, log));
        }
    }

    public static void logWarningWithCause(String module, String log, Throwable throwable) {
        if (enabled) {
            Log.w("DURecorder", formatMessage(module, log), throwable);
        }
    }
}
