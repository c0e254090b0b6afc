/*
 * Helpers for inclusive ranges held as Pair(first, second). A null range acts as unbounded:
 * isWithin and overlaps return true, isAfter returns false and lowerBound returns 0.
 */
package com.fenlerex.screen.recorder.media.util;

import android.util.Pair;

public class LongRangeUtils {
    public static boolean isAfter(long when, Pair<Long, Long> range) {
        return (range != null && when > range.second);
    }

    public static long lowerBound(Pair<Long, Long> range) {
        return range == null ? 0 : range.first;
    }

    public static boolean isWithin(long when, Pair<Long, Long> range) {
        return (range == null) || (when >= range.first && when <= range.second);
    }

    /**
     * True when either endpoint of range1 lies inside range2, or when range1 covers range2. For
     * [5,10] and [8,20], the end 10 falls inside range2, so the result is true.
     */
    public static boolean overlaps(Pair<Long, Long> range1, Pair<Long, Long> range2) {
        return (range1 == null || range2 == null) ||
                (range1.first >= range2.first && range1.first <= range2.second) ||
                (range1.second >= range2.first && range1.second <= range2.second) ||
                (range1.first <= range2.first && range1.second >= range2.second);
    }

    public static boolean isInvalid(Pair<Long, Long> range) {
        return range == null || range.first < 0 || range.second < 0 || (range.second - range.first) > 0;
    }

    public static boolean isBetween(long val, long from, long to) {
        return val >= from && val <= to;
    }
}
