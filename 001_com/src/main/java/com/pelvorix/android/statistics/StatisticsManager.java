/*
 * Front end for analytics that wraps the EventLogger singleton with helpers that build JSONObject
 * properties, and most of them swallow exceptions so reporting cannot break callers. Daily
 * reporting runs through scheduleDailyReport, which hands referrer processing, premium-status
 * reporting and the new-file daily report to a pooled task, then records the time and posts itself
 * again. logDailyEvent throttles each event name through EventTimestamps. logRawEvent and the
 * deprecated helpers let exceptions through to the caller.
 */
package com.pelvorix.android.statistics;

import android.util.Log;

import androidx.annotation.Nullable;

import com.pelvorix.android.pop.AppSettings;
import com.pelvorix.android.pop.FexApplication;
import com.pelvorix.android.util.TaskExecutor;

import app.core.NewFileMonitor;
import app.core.ReferrerHandler;

import org.json.JSONObject;

public final class StatisticsManager {

    private static StatisticsManager instance;

    private StatisticsManager() {
        logger = EventLogger.getInstance();
    }

    private EventLogger logger;

    public static StatisticsManager getInstance() {
        if (instance == null) {
            synchronized (StatisticsManager.class) {
                if (instance == null) {
                    instance = new StatisticsManager();
                }
            }
        }
        return instance;
    }

    public static void scheduleDailyReport() {
        FexApplication app = FexApplication.getInstance();
        // With no application instance the method returns before rescheduling, so the 12-hour
        // chain stops.
        if (null == app) {
            return;
        }
        TaskExecutor.executePooled(new Runnable() {
            @Override
            public void run() {
                ReferrerHandler.process(app);
                reportPremiumState();
                NewFileMonitor.getInstance().reportDaily();
            }
        });

        AppSettings.getInstance().setLastDailyReportTime(System.currentTimeMillis());
        // repeats every 12 hours
        app.runDelayed(new Runnable() {
            @Override
            public void run() {
                scheduleDailyReport();
            }
        }, 43200000L);
    }

    public static void reportPremiumState() {
        try {
            AppSettings appSettings = AppSettings.getInstance();

            JSONObject properties = new JSONObject();
            properties.put("usr_st", appSettings.getUserStatus());
            properties.put("usr_sku", appSettings.getUserSku());

            // logRawEvent does not catch, so the surrounding try keeps logger or JSON failures
            // from escaping.
            StatisticsManager.getInstance().logRawEvent("sta_premium", properties);
        } catch (Exception ignore) {
        }
    }

    public void logDailyEvent(String eventName) {
        // isDue uses a 24-hour window, so a name already logged less than a day ago is dropped
        // here.
        if (!EventTimestamps.isDue(eventName)) {
            return;
        }
        try {
            JSONObject properties = new JSONObject();
            properties.put("eventValue", "daily");
            logger.logEvent(eventName, properties);
            // The time is marked only after logEvent returns. If building or logging throws, no
            // time is saved and the next call tries again.
            EventTimestamps.markNow(eventName);
        } catch (Exception ignore) {
        }
    }

    @Deprecated
    public void logLegacyEvent(String eventName) {
        // Routes to logValue with the fixed key "mtj" and the event name as the value.
        logValue("mtj", eventName);
    }

    @Deprecated
    public void logValue(String key, String value) {
        logger.putValue(key, value);
    }

    @Deprecated
    public void logEventAndValue(String eventName, String value, JSONObject labelProperties, boolean appendToTags) {
        logger.logEvent(eventName, labelProperties);
        if (appendToTags) {
            logger.putValue(eventName, value);
        }
    }

    /**
     * Behaves like logEventQuiet: any failure from the logger is caught and dropped.
     */
    public void logEventSafe(String eventName, JSONObject labelProperties) {
        try {
            logger.logEvent(eventName, labelProperties);
        } catch (Exception ignore) {
        }
    }

    public void logClassSafe(String classify) {
        try {
            logger.logClass(classify);
        } catch (Exception ignore) {
        }
    }

    public void logClassWithValue(String classify, @Nullable String value) {
        try {
            logger.logClass(classify);
            // A null value still logs the classification but skips putValue.
            if (value != null) {
                logger.putValue(classify, value);
            }
        } catch (Exception ignore) {
        }
    }

    public void flush() {
        try {
            logger.flush();
        } catch (Exception ignore) {
        }
    }

    public void logEventQuiet(String eventName, JSONObject labelProperties) {
        try {
            logger.logEvent(eventName, labelProperties);
        } catch (Exception ignore) {
        }
    }

    public void logCount(String eventName) {
        logEventValue(eventName, "1");
    }

    public void logEventValue(String eventName, String value) {
        try {
            JSONObject properties = new JSONObject();
            properties.put("eventValue", value);
            logger.logEvent(eventName, properties);
        } catch (Exception ignore) {
        }
    }

    public void logRawEvent(String eventName, JSONObject properties) {
        logger.logEvent(eventName, properties);
    }

    public void logException(String subEventName, Throwable throwable) {
        try {
            JSONObject properties = new JSONObject();
            properties.put("sub", subEventName);
            // The full stack trace text is sent as one string under the fixed event name
            // "exception", with the caller's name in "sub".
            properties.put("exception", Log.getStackTraceString(throwable));
            logger.logEvent("exception", properties);
        } catch (Exception ignore) {
        }
    }
}
