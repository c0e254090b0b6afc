/*
 * Logs the free-space dialog's click and show events to the statistics manager as raw events, each
 * with a JSON payload naming the event value. Any failure, including a JSON error, is printed and
 * swallowed, so callers never see it.
 */
package com.pelvorix.android.pop.app.analysis;

import com.pelvorix.android.statistics.StatisticsManager;

import org.json.JSONObject;

public class AnalysisStatistics {

    public static void logClickEvent() {
        try {
            JSONObject eventValue = new JSONObject();
            eventValue.put("eventValue", "click");
            String eventName = "a_freespace_d_click";
            StatisticsManager.getInstance().logRawEvent(eventName, eventValue);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void logShowEvent() {
        try {
            JSONObject eventValue = new JSONObject();
            eventValue.put("eventValue", "show");
            String eventName = "a_freespace_d_show";
            StatisticsManager.getInstance().logRawEvent(eventName, eventValue);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
