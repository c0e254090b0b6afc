/*
 * Counts events per calendar day, or per fixed block of hours, and stores the string
 * "periodKey##count" under "daily_count_" plus the caller's key. Each public call builds a fresh
 * CountRecord that reloads the stored value, so counts are read from storage every time and never
 * held in memory. Storage is the FeatureSettings store unless a SharedPreferences file name is
 * given. A stored count only applies while its period key matches the current one. Once the day or
 * hour block changes, reads return 0 and the next increment restarts at 1.
 */
package com.pelvorix.android.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.pelvorix.android.pop.FeatureSettings;
import com.pelvorix.android.pop.FexApplication;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

public class DailyCounter {

    private static class CountRecord {
        String key;
        int    period; // period 不为0则为按小时计数，period 即为小时间隔数，如 2,4 等
        String prefsName = null;
        String storedValue;

        int count;

        CountRecord(String key, int period, String prefsName) {
            this.key = key;
            this.period = period;
            this.prefsName = prefsName;
            // A null stored value leaves storedValue null and count 0, which getCount treats as a
            // mismatch. Text lacking "##", or with a count that is not a number, resets to an
            // empty key and 0.
            String stored = loadValue();
            if (stored != null) {
                String []arr = stored.split("##");
                try {
                    storedValue = arr[0];
                    count = Integer.valueOf(arr[1]);
                } catch (Exception e) {
                    storedValue = "";
                    count = 0;
                }
            }
        }

        /**
         * Builds the period key as yyyyMMdd. For a non-zero period it appends the period and the
         * block's starting hour, two digits each. Example: period 4 at hour 14 gives loc 2 and the
         * suffix "0412", so hours 12 to 15 share one key.
         */
        private String currentPeriodKey() {
            Calendar now = Calendar.getInstance();
            String key = new SimpleDateFormat("yyyyMMdd", Locale.US).format(now.getTime());
            if (period != 0) {
                int hour = now.get(Calendar.HOUR_OF_DAY);
                int loc = hour % period;
                key += String.format("%02d%02d", period, hour - loc);
            }
            return key;
        }

        private String loadValue() {
            if (prefsName == null) {
                return FeatureSettings.getInstance().getString(key, null);
            } else {
                SharedPreferences prefs = FexApplication.getInstance()
                                                        .getSharedPreferences(prefsName, Context.MODE_PRIVATE);
                return prefs.getString(key, null);
            }
        }

        private void saveValue(String key, String value) {
            if (prefsName == null) {
                FeatureSettings.getInstance()
                           .putString(key, serialize());
            } else {
                SharedPreferences.Editor editor = FexApplication.getInstance()
                                                                .getSharedPreferences(prefsName, Context.MODE_PRIVATE)
                                                                .edit();
                editor.putString(key, value);
                editor.apply();
            }
        }

        /**
         * A new period replaces the stored key and restarts the count at 1. The full record is
         * written back on every call.
         */
        void increment() {
            String date = currentPeriodKey();
            if (date.equals(storedValue)) {
                count++;
            } else {
                storedValue = date;
                count = 1;
            }
            saveValue(key, serialize());
        }

        int getCount() {
            String date = currentPeriodKey();
            return date.equals(storedValue) ? count : 0;
        }

        String serialize() {
            return storedValue + "##" + count;
        }
    }



    private String key;
    private int    period = 0;
    private String prefsName = null;

    public DailyCounter(String key) {
        this(key, 0, null);
    }

    public DailyCounter(String key, int period) {
        this(key, period, null);
    }

    public DailyCounter(String key, int period, String prefsName) {
        this.key = "daily_count_" + key;
        this.period = period;
        this.prefsName = prefsName;
    }

    public void increment() {
        CountRecord record = new CountRecord(key, period, prefsName);
        record.increment();
    }

    public int getCount() {
        CountRecord record = new CountRecord(key, period, prefsName);
        return record.getCount();
    }
}
