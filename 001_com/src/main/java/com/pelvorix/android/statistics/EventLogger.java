/*
 * Singleton event sink. logClass stores the classification under the "class" key through putValue
 * and then calls clearPending, while putValue, logEvent, flush and clearPending return without
 * doing any work.
 */
package com.pelvorix.android.statistics;

import org.json.JSONObject;

public class EventLogger {
    private static EventLogger instance;

    private EventLogger() {

    }

    public static EventLogger getInstance() {
        if (instance == null) {
            instance = new EventLogger();
        }
        return instance;
    }

    public void logClass(String classify) {
        putValue("class", classify);
        clearPending();

    }

    private void clearPending() {
        // no op
    }

    void flush() {
        // no op
    }

    public void putValue(String key, String value) {
        // no op
    }

    public void logEvent(String eventName, JSONObject properties) {
        // no op
    }
}
