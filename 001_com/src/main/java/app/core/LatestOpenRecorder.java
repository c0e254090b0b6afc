package app.core;

import android.content.ContentValues;
import android.database.Cursor;
import android.util.Pair;

import com.pelvorix.android.util.PathUtils;

import java.util.LinkedList;
import java.util.List;

public class LatestOpenRecorder {

    private static LatestOpenRecorder instance =  new LatestOpenRecorder();
    private final AnalysisDatabase database = AnalysisDatabase.getInstance();

    private LatestOpenRecorder() {
    }

    public static LatestOpenRecorder getInstance() {
        return LatestOpenRecorder.instance;
    }

	public final void recordOpen(final String path) {
        // Category 100 files are never recorded.
        final int category = FileTypeRegistry.getCategory(path, PathUtils.getFileName(path));
        if (category == 100) {
            return;
        }
        // The timestamp is taken when the task runs, not when recordOpen is called.
        Runnable task = new Runnable() {
            @Override
            public void run() {
                final long timestamp = System.currentTimeMillis();

                ContentValues values = new ContentValues();
                values.put("path", PathUtils.normalizePath(path));
                values.put("timestamp", timestamp);
                values.put("category", category);
                database.insert("latestOpen", values);
            }
        };
        BackgroundExecutor.getInstance().submit(task);
	}

	/**
	 * timeRange must have two elements; a null bound is left open, and the range is (start, end]
	 * with newest first.
	 */
	public final List<Pair<String, Long>> queryLatestOpens(int category, Long[] timeRange) {
        final StringBuilder sb = new StringBuilder();
        sb.append("category");
        sb.append('=');
        sb.append(category);

        // Values are appended straight into the selection; only numbers go in here.
        if (timeRange[0] != null) {
            sb.append(" AND ");
            sb.append("timestamp");
            sb.append('>');
            sb.append(timeRange[0]);
        }
        if (timeRange[1] != null) {
            sb.append(" AND ");
            sb.append("timestamp");
            sb.append("<=");
            sb.append(timeRange[1]);
        }

        String selection = sb.toString();
        String[] projection = {
                "path",
                 "timestamp"
        };

        final List<Pair<String, Long>> list = new LinkedList<Pair<String, Long>>();

        AnalysisDatabase.CursorCallback callback = new AnalysisDatabase.CursorCallback() {
            @Override
            public void onFinish(Cursor result) {

            }

            @Override
            public void onRow(Cursor result) {
                Pair<String, Long> pair = new Pair<String, Long>(result.getString(0), result.getLong(1));
                list.add(pair);
            }
        };
        database.query(callback, "latestOpen", projection, selection, "timestamp DESC");
        // Returns the list filled by the callback rows, which assumes database.query delivers rows
        // before returning.
        return list;
    }
}
