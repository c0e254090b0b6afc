package com.pelvorix.android.statistics;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The app's usage events, named by what the user did, handed to the event log.
 */
public class EventTracker {

    private static String currentPage = "";

    /** The source key of a page type or path: "home", the scheme of a path ("smb", ...) or "local". */
    public static String getSource(String pageOrPath) {
        if (pageOrPath == null || pageOrPath.isEmpty()) {
            return "unknown";
        }
        if (pageOrPath.startsWith("#home")) {
            return "home";
        }
        int i = pageOrPath.indexOf("://");
        return i > 0 ? pageOrPath.substring(0, i) : (pageOrPath.startsWith("/") ? "local" : pageOrPath);
    }

    public static String getPageKey(String path) {
        return getSource(path);
    }

    public static void setPage(String page) {
        currentPage = page;
    }

    public static void logEvent(String event, String value) {
        JSONObject o = new JSONObject();
        try {
            o.put("eventValue", value);
            if (!currentPage.isEmpty()) {
                o.put("page", currentPage);
            }
        } catch (JSONException e) {
            return;
        }
        EventLogger.getInstance().logEvent(event, o);
    }

    /** Logs that a card was shown or clicked, with its card type. */
    public static void logCardAction(app.core.BaseItem card, String action) {
        logEvent("card_" + action, card.getType());
    }

    public static void logEventValue(String event, String value) {
        logEvent(event, value);
    }

    public static void trackEvent(String event, String value) {
        logEvent(event, value);
    }

    public static void trackEvent(String event, String key, String value) {
        logEvent(event, key + "_" + value);
    }

    public static void logPage(String page, String path) {
        logEvent(page, getSource(path));
    }

    public static void trackDialogShow(String dialog, String from) {
        logEvent(dialog, from);
    }

    public static void trackLoginResult(String netType, String result) {
        logEvent("login_" + netType, result);
    }

    public static void trackDownloadResult(String where, String mimeType, int errorCode) {
        logEvent("download_" + where, mimeType + "_" + errorCode);
    }

    public static void trackContext(Context context) {
        logEvent("context", context.getClass().getSimpleName());
    }

    public static void trackHomeClick(Context context) {
        logEvent("home", "click");
    }

    public static void trackExtract(Context context) {
        logEvent("extract", "click");
    }

    public static void trackScanClick(Context context) {
        logEvent("lan_scan", "click");
    }

    public static void onAnalyzeClicked(Context context) {
        logEvent("analysis", "click");
    }

    public static void onPageStart(Context context) {
        logEvent("page_start", context.getClass().getSimpleName());
    }

    public static void reportLogGroupClick(Context context) {
        logEvent("log_group", "click");
    }

    public static void reportLogItemClick(Context context, int type) {
        logEvent("log_item", String.valueOf(type));
    }

    public static void reportLogLoadTime(Context context, long seconds) {
        logEvent("log_load_time", String.valueOf(seconds));
    }

    public static void reportLogNotEmpty(Context context) {
        logEvent("log_not_empty", "1");
    }
}
