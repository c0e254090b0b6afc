/*
 * Sends a raw statistics event named newfileguide whose JSON payload carries the given event and
 * action strings; any failure while building or logging it is printed and swallowed.
 */
package app.core;

import com.pelvorix.android.statistics.StatisticsManager;

import org.json.JSONObject;

public class GuideStatistics {

    public static void reportGuideEvent(String event, String action) {
        JSONObject jbject = new JSONObject();
        try {

            jbject.put("event", event);
            jbject.put("action", action);

            StatisticsManager.getInstance().logRawEvent("newfileguide",
                    jbject);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }
}
