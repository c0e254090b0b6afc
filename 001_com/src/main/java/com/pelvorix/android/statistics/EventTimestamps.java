/*
 * Keeps the last time each named event fired, as epoch milliseconds in the private "Event_DB"
 * preferences keyed by event name, and answers whether that event is due again. isDue only turns
 * false after markNow or saveTime has stored a time for the name.
 */
package com.pelvorix.android.statistics;

import android.content.Context;
import android.content.SharedPreferences;

import com.pelvorix.android.pop.FexApplication;

public class EventTimestamps {

    public static long getLastTime(String eventName) {
        SharedPreferences preferences = FexApplication.getInstance().getSharedPreferences("Event_DB", Context.MODE_PRIVATE);
        long expectedMillis = 0;
        try {
            // getLong throws when the key holds a non-long value, which sends control to the
            // string fallback. If both reads fail, the result stays 0.
            long actualMillis = preferences.getLong(eventName, 0);
            expectedMillis = actualMillis;
        } catch (Exception e) {
            e.printStackTrace();
            // older versions may have stored the time as a string
            try {
                String timeStr = preferences.getString(eventName, String.valueOf(0L));
                long actualMillis = Long.parseLong(timeStr);
                expectedMillis = actualMillis;
            } catch (Exception e1) {
                e1.printStackTrace();
            }
        }

        return expectedMillis;
    }

    public static boolean isDue(String eventName) {
        return isDueAfter(eventName, 86400000L);
    }

    public static boolean isDueAfter(String eventName, long intervalMillis) {
        long lastTimestamp = getLastTime(eventName);
        // A 0 timestamp means never recorded, so it is always due. Example with the one-day
        // interval 86400000: saved at 1000 and now 86401001, the elapsed 86400001 is greater, so
        // the event is due.
        return System.currentTimeMillis() - lastTimestamp > intervalMillis
                || lastTimestamp == 0L;
    }

    public static void markNow(String eventName) {
        saveTime(eventName, System.currentTimeMillis());
    }

    public static void saveTime(String eventName, long timeMillis) {
        SharedPreferences preferences = FexApplication.getInstance().getSharedPreferences("Event_DB", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putLong(eventName, timeMillis);
        editor.commit();
    }
}
