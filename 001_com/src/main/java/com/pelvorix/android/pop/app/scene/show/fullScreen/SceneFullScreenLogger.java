/*
 * Sends full-screen scene statistics: each public method names one event (show, open click, close
 * click, back) and passes style and feature to a single helper that builds the JSON extras.
 */
package com.pelvorix.android.pop.app.scene.show.fullScreen;

import android.text.TextUtils;

import com.pelvorix.android.statistics.StatisticsManager;

import org.json.JSONObject;

public class SceneFullScreenLogger {

    /**
     * Drops the event when either name is empty; any exception while building or sending it is
     * printed and swallowed.
     */
    private static void logEvent(String event, String styleName, String featureName) {
        if (TextUtils.isEmpty(styleName) || TextUtils.isEmpty(featureName)) {
            return;
        }
        try {
            JSONObject extra = new JSONObject();
            extra.put("style", styleName);
            extra.put("feature", featureName);
            StatisticsManager.getInstance().logEventSafe(event, extra);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void logShow(String styleName, String featureName) {
        logEvent("scene_fs_show", styleName, featureName);

    }

    public static void logClickOpen(String styleName, String featureName) {
        logEvent("scene_fs_click_open", styleName, featureName);
    }

    public static void logClickClose(String styleName, String featureName) {
        logEvent("scene_fs_click_close", styleName, featureName);
    }

    public static void logBack(String styleName, String featureName) {
        logEvent("scene_fs_back", styleName, featureName);
    }


}
