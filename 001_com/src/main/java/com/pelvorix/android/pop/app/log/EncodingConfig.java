package com.pelvorix.android.pop.app.log;

import android.util.Pair;

import com.pelvorix.android.pop.FeatureSettings;

import app.core.ScanIndex;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The recent-files log's source while the log does not page the file index itself: each query
 * reads the next 200 log files of the index with the filters saved in the settings, aged from
 * now. Log pages register while they show.
 */
public class EncodingConfig {

    /** A log page that shows the log. */
    public interface Listener {
    }

    private static final List<Listener> listeners = new CopyOnWriteArrayList<>();

    public static void register(Listener listener) {
        if (listener != null) {
            listeners.add(listener);
        }
    }

    public static void unregister(Listener listener) {
        listeners.remove(listener);
    }

    /** The log files created before cursorTime, grouped by age, type and folder. */
    public static List<Pair<Long, List<LogEntry>>> queryLogs(long cursorTime, ScanIndex.NameResolver resolver) {
        FeatureSettings settings = FeatureSettings.getInstance();
        return ScanIndex.getInstance().query(settings.getIconMap(), settings.getFileTypeFilter(),
                System.currentTimeMillis(), cursorTime, 200, resolver, settings.getHiddenFolders());
    }
}
