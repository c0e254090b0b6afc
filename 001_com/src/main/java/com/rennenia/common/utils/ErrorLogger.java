package com.rennenia.common.utils;

import android.util.Log;

/**
 * Logs an error that the editor caught and went on from.
 */
public class ErrorLogger {
    public static void log(Throwable e) {
        Log.w("Editor", e);
    }
}
