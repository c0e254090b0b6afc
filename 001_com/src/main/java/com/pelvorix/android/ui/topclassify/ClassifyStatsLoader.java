package com.pelvorix.android.ui.topclassify;

import java.util.Calendar;

/**
 * The time windows the storage classification counts new files in.
 */
public class ClassifyStatsLoader {

    /** The start of a window of whole days ending today: 1 gives today's midnight, 7 that of six days ago. */
    public static long getStartTime(int days) {
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        calendar.add(Calendar.DAY_OF_YEAR, 1 - days);
        return calendar.getTimeInMillis();
    }
}
