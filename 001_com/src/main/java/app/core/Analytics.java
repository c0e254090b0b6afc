package app.core;

import com.pelvorix.android.statistics.EventLogger;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Events with a value, handed to the event log; a kept one also stays as the latest value of its
 * name.
 */
public class Analytics {

    private static final Analytics instance = new Analytics();

    public static Analytics getInstance() {
        return instance;
    }

    public void logEvent(String event, String value, boolean keep) {
        JSONObject o = new JSONObject();
        try {
            o.put("eventValue", value);
        } catch (JSONException e) {
            return;
        }
        EventLogger.getInstance().logEvent(event, o);
        if (keep) {
            EventLogger.getInstance().putValue(event, value);
        }
    }

    public void report(String event, String value, boolean keep) {
        logEvent(event, value, keep);
    }

    public void track(String event, String value, boolean keep) {
        logEvent(event, value, keep);
    }

    public void setFlag(String name, String value, boolean keep) {
        logEvent(name, value, keep);
    }

    public void setProperty(String name, String value, boolean keep) {
        logEvent(name, value, keep);
    }

    public void setPathFlag(String path, String value, boolean keep) {
        logEvent(com.pelvorix.android.statistics.EventTracker.getSource(path), value, keep);
    }
}
