package app.core;

import android.os.Bundle;

/**
 * Receives what ErrorReporter is told: saved state, info lines, errors and exceptions. The media
 * SDK hands its reporters in through MediaSdk.init.
 */
public interface ErrorListener {
    void saveState(Bundle outState);

    void logInfo(String tag, String message, String info);

    void logError(String tag, Throwable exception);

    void logException(Throwable exception);
}
