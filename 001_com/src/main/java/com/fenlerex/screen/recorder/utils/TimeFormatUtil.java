/*
 * Formats durations as zero-padded clock strings and counts with locale digit grouping. The count
 * formatter and the language it was built for are kept in static fields. The formatter is rebuilt
 * only when the language text read from resources differs from the cached one.
 */
package com.fenlerex.screen.recorder.utils;

import android.text.TextUtils;

import app.core.AppContextHolder;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

public class TimeFormatUtil {
    private static String cachedLanguage;
    private static DecimalFormat countFormat;

    public static String formatDuration(long millis) {
        return formatDurationWithHours(millis, false);
    }

    /**
     * For 3,725,000 ms this gives hour 1, minute 2 and second 5, so "01:02:05". For 65,000 ms it
     * gives "01:05" unless showHourAnyhow forces "00:01:05". Leftover milliseconds are truncated,
     * and hours above 99 print all their digits.
     */
    public static String formatDurationWithHours(long millis, boolean showHourAnyhow) {
        StringBuilder sb = new StringBuilder();
        long milliSeconds = millis;
        long hour = milliSeconds / 3600000;
        long minute = (milliSeconds / 60000) % 60;
        long second = (milliSeconds / 1000) % 60;
        if (hour > 0 || showHourAnyhow) {
            if (hour < 10) {
                sb.append('0');
            }
            sb.append(hour);
            sb.append(':');
        }
        if (minute < 10) {
            sb.append('0');
        }
        sb.append(minute);
        sb.append(':');
        if (second < 10) {
            sb.append('0');
        }
        sb.append(second);
        return sb.toString();
    }

    /**
     * The resource text behind languageId is used as the Locale language. For "de", 1234567
     * becomes "1.234.567"; an unchanged language reuses the cached formatter.
     */
    public static String formatNumberWithDelimiter(long number, int languageId) {
        String language = AppContextHolder.getContext().getString(languageId);
        if (cachedLanguage == null || !TextUtils.equals(language, cachedLanguage)) {
            RecorderLog.logInfo("TimeUtil", "[formatNumberWithDelimiter] language changed from " + cachedLanguage +
                    " to " + language);
            countFormat = null;
            cachedLanguage = language;
        }
        if (countFormat == null) {
            countFormat = new DecimalFormat("#,###", new DecimalFormatSymbols(new Locale(cachedLanguage)));
        }
        return countFormat.format(number);
    }
}
