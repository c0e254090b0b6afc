package com.rennenia.editor.core;

import com.rennenia.editor.v2.EditorSetup;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Hands the editor's events to the app's statistics callbacks.
 */
public class EventLog {
    public static void reportHighlight(String event, String action, String name) {
        report(event, action, name);
    }

    public static void reportTheme(String event, String action, String name) {
        report(event, action, name);
    }

    private static void report(String event, String action, String name) {
        EditorSetup.StatisticsCallbacks statistics = EditorSetup.getStatisticsCallbacks();
        if (statistics == null) {
            return;
        }
        try {
            JSONObject json = new JSONObject();
            json.put("act", action);
            json.put("name", name);
            statistics.logEvent(event, json);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
