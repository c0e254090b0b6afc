package app.core;

import com.pelvorix.android.statistics.StatisticsManager;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Emits the recorder's permission analytics: one "permission" event a request outcome, with the
 * permission type, the screen that asked and, for a grant, the prompt that produced it.
 */
public class PermissionStats {

    public static void reportDenied(String type, String source) {
        report("denied", type, source, null);
    }

    public static void reportGranted(String type, String source, String scene) {
        report("granted", type, source, scene);
    }

    private static void report(String action, String type, String source, String scene) {
        try {
            JSONObject json = new JSONObject();
            json.put("action", action);
            json.put("type", type);
            json.put("source", source);
            json.put("scene", scene);
            StatisticsManager.getInstance().logRawEvent("permission", json);
        } catch (JSONException ignored) {
        }
    }
}
