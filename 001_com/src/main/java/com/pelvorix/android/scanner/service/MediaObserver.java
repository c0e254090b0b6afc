/*
 * Turns change notifications for a media store URI into listener calls by comparing the external
 * files table's max(_id) and count(*) with a baseline kept in static fields. initStats must run
 * first, since it sets that baseline and the DATA projection. onChange debounces and schedules
 * pendingCheck three seconds later. pendingCheck reports new rows under a watched prefix as source
 * 2 CREATE events and calls onFlush when the counts show that rows were removed.
 */
package com.pelvorix.android.scanner.service;

import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.FileObserver;
import android.os.Handler;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Pair;

import com.pelvorix.android.util.Logger;
import com.pelvorix.android.util.PathUtils2;

import java.io.File;
import java.util.List;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * 媒体库扫描
 */
class MediaObserver extends ContentObserver {
    /**
     * Static, so the one-second debounce is shared by every instance.
     */
    private static long lastChangeTime;
    private final ScheduledThreadPoolExecutor executor;
    private final Context context;
    private final Uri uri;
    private final List<String> watchedPaths;
    private final ScanListener listener;
    private static long lastMaxId;
    private static long lastCount;
    private static String[] projection;

    public MediaObserver(final Context context,
                         final ScheduledThreadPoolExecutor executor,
                         Handler handler,
                         Uri uri,
                         List<String> watchedPaths,
                         ScanListener listener) {
        super(handler);

        this.executor = executor;
        this.context = context;
        this.uri = uri;
        this.watchedPaths = watchedPaths;
        this.listener = listener;
    }

    /**
     * 媒体库变更后，数据库的一些状态信息
     */
    private static Pair<Long, Long> queryMediaStats(Context context) {
        // Returns (max id, row count) from the single aggregate row. A null or empty cursor, or
        // any exception, yields (0, 0), which against a nonzero baseline shows up as a drop in
        // ids.
        Cursor cursor = null;
        String[] projection = {"max(_id)", "count(*)"};

        try {
            cursor = context.getContentResolver().query(MediaStore.Files.getContentUri
                    ("external"), projection, null, null, null);

            if (cursor != null && cursor.moveToFirst()) {
                return new Pair<Long, Long>(cursor.getLong(0), cursor.getLong(1));
            }
        } catch (Exception ex) {
            Logger.error("MediaObserver", ex.toString());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return new Pair<Long, Long>(0L, 0L);
    }

    public static void initStats(Context context) {
        MediaObserver.lastChangeTime = 0;

        Pair<Long, Long> result = queryMediaStats(context);
        MediaObserver.lastMaxId = result.first;
        MediaObserver.lastCount = result.second;
        MediaObserver.projection = new String[]{MediaStore.Images.Media.DATA};
    }

    public Uri getUri() {
        return this.uri;
    }

    @Override
    public void onChange(boolean selfChange) {
        if (watchedPaths == null || listener == null || watchedPaths.isEmpty()) {
            return;
        }

        long oldTime = lastChangeTime;
        lastChangeTime = System.currentTimeMillis();
        // Each call moves lastChangeTime, so a burst of notifications less than a second apart
        // schedules only its first check. For example, calls at 0, 600 and 1200 ms schedule once.
        if (lastChangeTime - oldTime < 1000) {
            // filter mucho notifications for the same change set
            return;
        }

        executor.schedule(pendingCheck, 3, TimeUnit.SECONDS);
    }

    private final Runnable pendingCheck = new Runnable() {

        @Override
        public void run() {
            // Keeps the old maximum for the _id filter below, before lastMaxId is moved.
            long lastId = lastMaxId;
            Pair<Long, Long> stats = queryMediaStats(context);
            long idDiff = stats.first - lastMaxId;
            long removedCount = (stats.second - lastCount);

            // lastCount is updated on every branch, while lastMaxId moves only when ids grew.
            lastCount = stats.second;

            if (idDiff > 0) {
                lastMaxId = stats.first;

                // The count changed by a different amount than the maximum id, so new ids alone do
                // not explain it. For example, baseline (100, 50) and stats (105, 53) give idDiff
                // 5 and removedCount 3, so onFlush runs before the new rows are read.
                if (idDiff != removedCount) {
                    listener.onFlush();
                }

                String queryWhere = MediaStore.MediaColumns._ID + ">" + lastId;
                Cursor cursor = null;

                try {
                    cursor = context.getContentResolver().query(uri, projection, queryWhere,
                            null, null);

                    if (cursor != null) {
                        while (cursor.moveToNext()) {
                            String path = cursor.getString(0);
                            if (TextUtils.isEmpty(path)) {
                                continue;
                            }

                            path = PathUtils2.normalizePath(path);
                            // A path is checked against every watched prefix, so one under two
                            // matching prefixes is reported twice.
                            for (String key : watchedPaths) {
                                boolean ok = path.startsWith(key);
                                if (!ok) {
                                    continue;
                                }

                                int type;
                                File f = new File(path);
                                // The row is re-checked on disk: 1 for a directory, 2 for a file,
                                // and a path that is neither is skipped.
                                if (f.isDirectory()) {
                                    type = 1;
                                } else if (f.isFile()) {
                                    type = 2;
                                } else {
                                    continue;
                                }

                                // 触发监控 事件
                                listener.onEvent(2,
                                        FileObserver.CREATE, path, type);
                            }
                        }
                    }
                } catch (Exception ex) {
                    Logger.error("MediaObserver", ex.toString());
                } finally {
                    if (cursor != null) {
                        cursor.close();
                    }
                }
            } else if (idDiff == 0) {
                // The same maximum and the same count means nothing visible changed. A lower count
                // with the same maximum flushes, and so does a lower maximum, including one from a
                // failed query.
                if (removedCount == 0) {
                    return;
                }

                listener.onFlush();
            } else {
                // id should be incrementing
                listener.onFlush();
            }
        }
    };
}
