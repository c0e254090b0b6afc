package app.core;

import android.content.Context;
import android.content.SharedPreferences;

import com.pelvorix.android.statistics.EventLogger;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The install referrer that the store passes in its broadcast: kept when it arrives, reported to
 * the event log once by the daily report.
 */
public class ReferrerHandler {

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences("install_referrer", Context.MODE_PRIVATE);
    }

    public static void handleReferrer(Context context, String referrer) {
        prefs(context).edit().putString("referrer", referrer).putBoolean("reported", false).apply();
    }

    /** Reports a kept referrer that was not reported yet. */
    public static void process(Context context) {
        SharedPreferences p = prefs(context);
        String referrer = p.getString("referrer", null);
        if (referrer == null || p.getBoolean("reported", false)) {
            return;
        }
        try {
            EventLogger.getInstance().logEvent("install_referrer", new JSONObject().put("eventValue", referrer));
        } catch (JSONException e) {
            return;
        }
        p.edit().putBoolean("reported", true).apply();
    }
}
