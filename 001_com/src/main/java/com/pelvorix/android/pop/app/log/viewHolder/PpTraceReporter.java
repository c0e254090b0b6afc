/*
 * Sends one trace event named "pptrace_cn". The event is a JSON object with an action of "pps" and
 * a "reas" key, plus whatever fields the given TraceRoute writes into it.
 */
package com.pelvorix.android.pop.app.log.viewHolder;

import com.pelvorix.android.statistics.StatisticsManager;
import com.pelvorix.android.statistics.TraceRoute;

import org.json.JSONObject;

public class PpTraceReporter {
    public static void reportTrace(TraceRoute route) {
        try {
            JSONObject object = new JSONObject();
            object.put("action", "pps");
            object.put("reas", "");
            route.toJson(object);
            // Any exception from building the JSON or logging is discarded, so a failed report
            // never reaches the caller.
            StatisticsManager.getInstance().logRawEvent("pptrace_cn", object);
        } catch (Exception e) {
        }
    }
}
