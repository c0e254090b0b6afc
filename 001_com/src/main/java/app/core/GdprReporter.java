/*
 * Builds small JSON payloads for show and close events and passes each to the current privacy
 * checker under the event name gdpr_csrc. Show payloads carry the action under pgt with act sh.
 * Close payloads add the value under vt and use act cl. A JSONException drops the event silently,
 * so callers see no error from building it.
 */
package app.core;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

public class GdprReporter {
    public static void reportClose(Context context, String action, String value) {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("pgt", action);
            jsonObject.put("vt", value);
            jsonObject.put("act", "cl");
            sendEvent(context, "gdpr_csrc", jsonObject);
        } catch (JSONException ignored) {
        }
    }

    /**
     * The context argument is not read; only the checker returned by PrivacyCheckers receives the
     * event.
     */
    private static void sendEvent(Context context, String action, JSONObject jsonObject) {
        PrivacyCheckers.getChecker().reportEvent(action, jsonObject);
    }

    public static void reportShow(Context context, String action) {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("pgt", action);
            jsonObject.put("act", "sh");
            sendEvent(context, "gdpr_csrc", jsonObject);
        } catch (JSONException ignored) {
        }
    }
}
