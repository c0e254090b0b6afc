package app.core;

import android.database.Cursor;
import android.os.StatFs;
import android.util.Pair;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * Counts and byte totals of the files in the analysis index, per kind of file, and the space used
 * on a volume.
 */
public class StatisticsReader {
    private static final String[][] MEDIA_VIEWS = {
            {"pic://", "imageview"}, {"video://", "videoview"}, {"music://", "audioview"},
            {"book://", "textview"}, {"apk://", "apkview"}};
    private static final String[] ALL_VIEWS = {"imageview", "audioview", "videoview", "textview", "zipview",
            "apkview", "encryptview", "genericview"};

    private final AnalysisDatabase database;

    public StatisticsReader() {
        database = AnalysisDatabase.getInstance();
        database.open();
    }

    /** Count and bytes of one kind: 1 images, 2 music, 3 videos, 4 books, 6 documents. */
    public Pair<Integer, Long> getStatsForType(int type) {
        switch (type) {
            case 1:
                return stats("imageview", null);
            case 2:
                return stats("audioview", null);
            case 3:
                return stats("videoview", null);
            default:
                return stats("textview", null);
        }
    }

    /** Count and bytes of every file in the index. */
    public Pair<Integer, Long> getGenericStats() {
        int count = 0;
        long size = 0;
        for (String view : ALL_VIEWS) {
            Pair<Integer, Long> stats = stats(view, null);
            count += stats.first;
            size += stats.second;
        }
        return new Pair<>(count, size);
    }

    /** Count and bytes per media kind ("pic://", "video://", "music://", "book://", "apk://") under the where clause. */
    public Map<String, Pair<Integer, Long>> getAllMediaStats(String where) {
        Map<String, Pair<Integer, Long>> map = new HashMap<>();
        for (String[] media : MEDIA_VIEWS) {
            map.put(media[0], stats(media[1], where));
        }
        return map;
    }

    private Pair<Integer, Long> stats(String view, String where) {
        final long[] result = new long[2];
        database.query(new AnalysisDatabase.CursorCallback() {
            @Override
            public void onRow(Cursor cursor) {
                result[0] = cursor.getLong(0);
                result[1] = cursor.getLong(1);
            }

            @Override
            public void onComplete(Cursor cursor) {
            }
        }, view, new String[]{"count(*)", "ifnull(sum(size), 0)"}, where, null, null, null);
        return new Pair<>((int) result[0], result[1]);
    }

    /** Bytes in use on the volume of the path; 0 when it cannot be read. */
    public static long getOccupancy(String path) {
        if (!new File(path).exists()) {
            return 0;
        }
        StatFs stat = new StatFs(path);
        return stat.getTotalBytes() - stat.getAvailableBytes();
    }

    public void close() {
        database.close();
    }
}
