package app.core;

import android.util.Pair;

/**
 * The overview of the pictures on storage, from the analysis index.
 */
public class MediaStats {
    public static Pair<Integer, Long> getOverviewStats() {
        StatisticsReader reader = new StatisticsReader();
        try {
            return reader.getStatsForType(1);
        } finally {
            reader.close();
        }
    }
}
