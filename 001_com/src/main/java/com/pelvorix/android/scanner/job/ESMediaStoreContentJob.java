/*
 * Reacts to changes in the device media database through a JobScheduler job triggered by the
 * images, video, audio and files tables. scheduleJob arms the trigger and records the files
 * table's highest row id and row count. onStartJob maps the triggered URIs onto those four tables
 * and hands them to UriScanTask on TaskExecutor. scanUri compares fresh figures with that record,
 * queries rows newer than the old maximum id to get full file paths, and posts each existing path
 * to JobHandler, which forwards it to ScanResultStore and flushes. Each run of onStartJob ends in
 * finishRunnable or JobFinishTask, which re-arm the job before calling jobFinished.
 */
package com.pelvorix.android.scanner.job;

import android.annotation.TargetApi;
import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.app.job.JobService;
import android.content.ComponentName;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.ArraySet;
import android.util.Pair;

import com.pelvorix.android.util.AppNullUtils;
import com.pelvorix.android.util.PathUtils2;
import com.pelvorix.android.util.TaskExecutor;
import com.zenberix.runtime.PermissionUtils;

import app.core.MediaPathUtils;
import app.core.ScanResultStore;

import java.io.File;
import java.util.Set;

/**
 * 通过JobScheduler监控多媒体数据库的变化
 * <p>
 *     通过{@link android.content.ContentProvider#query(Uri, String[], String, String[], String)}
 *     的方式查询媒体数据库，从而获取完整的文件路径
 * </p>
 */
@TargetApi(Build.VERSION_CODES.N)
public class ESMediaStoreContentJob extends JobService {
    /**
     * The four trigger URIs also serve as the buckets in onStartJob: a triggered row URI is filed
     * under whichever of them its string contains.
     */
    private static final Uri imagesUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
    private static final Uri videosUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
    private static final Uri audioUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
    private static final Uri filesUri = MediaStore.Files.getContentUri("external");

    /**
     * Built once in the static block and reused by every scheduleJob call; it carries job id 3, so
     * scheduling again replaces any pending job with that id.
     */
    private static final JobInfo jobInfo;
    /**
     * Baseline shared by all instances: scheduleJob writes it and scanUri only reads it, so every
     * table scanned in one run compares against the same figures.
     */
    private static long lastMaxId;
    private static long lastCount;

    static {
        JobInfo.Builder builder = new JobInfo.Builder(3, new ComponentName("com.pelvorix.fenlerex.explorer", ESMediaStoreContentJob.class.getName()));
        // FLAG_NOTIFY_FOR_DESCENDANTS makes a change to a single row URI under the table, such as
        // .../media/42, fire the job as well.
        builder.addTriggerContentUri(new JobInfo.TriggerContentUri(imagesUri, JobInfo.TriggerContentUri.FLAG_NOTIFY_FOR_DESCENDANTS));
        builder.addTriggerContentUri(new JobInfo.TriggerContentUri(videosUri, JobInfo.TriggerContentUri.FLAG_NOTIFY_FOR_DESCENDANTS));
        builder.addTriggerContentUri(new JobInfo.TriggerContentUri(audioUri, JobInfo.TriggerContentUri.FLAG_NOTIFY_FOR_DESCENDANTS));
        builder.addTriggerContentUri(new JobInfo.TriggerContentUri(filesUri, JobInfo.TriggerContentUri.FLAG_NOTIFY_FOR_DESCENDANTS));
        jobInfo = builder.build();
    }

    /**
     * Created with the looper of the thread that builds the service, so JobHandler messages and
     * finishRunnable run on that thread, not on the TaskExecutor worker.
     */
    final Handler handler = new JobHandler();

    /**
     * Runs one aggregate query over the files table and returns (max _id, row count). Example: ids
     * 1 to 120 with five rows deleted give (120, 115). An empty cursor, a null cursor or any
     * exception gives (0, 0).
     */
    private static Pair<Long, Long> queryStats(Context context) {
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(MediaStore.Files.getContentUri("external"),
                    new String[] {
                            "max(_id)",
                            "count(*)",
                    },
                    null,
                    null,
                    null);

            if (cursor != null && cursor.moveToFirst()) {
                long maxId = cursor.getLong(0);
                long count = cursor.getLong(1);

                return new Pair<>(maxId, count);
            }
        } catch (Exception e) {
            // ignore
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return new Pair<>(0L, 0L);
    }

    /**
     * Scans one table for rows added since the baseline. Example: baseline (120, 115) and now
     * (125, 118) give an id delta of 5 and a count delta of 3. These differ, so rows also went
     * away and a batch end is sent; rows with _id > 120 are still read. A zero id delta returns
     * without reading, sending a batch end only if the count moved. A negative delta sends a batch
     * end and returns.
     */
    final void scanUri(Uri uri) {
        // Read before queryStats so the selection below uses the recorded baseline, not the fresh
        // maximum.
        final long maxId = lastMaxId;
        Pair<Long, Long> stats = queryStats(this);
        final long currentMaxId = stats.first;
        long maxIdDelta = currentMaxId - lastMaxId;
        long openDelta = stats.second - lastCount;

        if (maxIdDelta > 0) {
            if (maxIdDelta != openDelta) {
                sendBatchEnd();
            }
        } else if (maxIdDelta == 0) {
            if (openDelta != 0) {
                sendBatchEnd();
            }
            return;
        } else {
            // 当前最大索引值小于上次保存的最大索引值
            sendBatchEnd();
            return;
        }

        final String selection = "_id>" + maxId;
        final String[] projections = new String[]{
                MediaStore.Files.FileColumns.DATA
        };

        Cursor cursor = null;
        try {
            // The arguments are projection, selection, selection args, sort order and cancellation
            // signal. Only the path column is read.
            cursor = getContentResolver().query(uri, projections, selection, null, null, null);
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    String data = cursor.getString(0);
                    if (!TextUtils.isEmpty(data)) {
                        data = PathUtils2.normalizePath(data);
                        int pathType;
                        File file = new File(data);
                        // Type 1 marks a directory and type 2 a file. Rows whose path no longer
                        // exists on disk are skipped.
                        if (file.isDirectory()) {
                            pathType = 1;
                        } else if (file.isFile()) {
                            pathType = 2;
                        } else {
                            continue;
                        }

                        sendPathEvent(data, pathType);
                    }
                }
            }
        } catch (Exception ignore) {
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * 启动&重新调度Job
     */
    public static void scheduleJob(Context context, boolean setMaxId) {
        // Scheduling comes first. If schedule throws, the method returns and leaves the old
        // baseline in place.
        JobScheduler jobScheduler = context.getSystemService(JobScheduler.class);
        try {
            jobScheduler.schedule(jobInfo);
        } catch (Exception ignore) {
            return;
        }

        // The baseline is taken only after the job is armed, so the next run compares against the
        // state at re-arm time.
        Pair<Long, Long> stats = queryStats(context);
        lastMaxId = stats.first;
        lastCount = stats.second;
    }

    /**
     * Every path from scanUri is reported as operate 256, which eventId maps to 1. A flush is
     * queued behind it.
     */
    private void sendPathEvent(String data, int pathType) {
        Bundle msgData = new Bundle();
        msgData.putInt("operate", 256);
        msgData.putInt("event_id", eventId(256));
        msgData.putString("path", data);
        msgData.putInt("path_type", pathType);
        Message msg = Message.obtain(handler, MSG_NATIVE);
        msg.setData(msgData);
        handler.sendMessage(msg);

        scheduleFlush();
    }

    /**
     * Removing queued flushes first keeps at most one flush pending. Because it is sent rather
     * than delayed, the flush lands after the path messages already queued.
     */
    private void scheduleFlush() {
        handler.removeMessages(MSG_FLUSH);
        handler.sendMessage(Message.obtain(null, MSG_FLUSH));
    }

    /**
     * The batch-end message carries event id 100 and no path, so JobHandler reads a null path for
     * it.
     */
    private void sendBatchEnd() {
        Bundle msgData = new Bundle();
        msgData.putInt("event_id", 100);
        Message msg = Message.obtain(null, MSG_MULTI_QUERY);
        msg.setData(msgData);
        handler.sendMessage(msg);
        scheduleFlush();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        if (AppNullUtils.isAppNull()) {
            AppNullUtils.reportAppNull(getApplicationContext(), "f_job_c");
            stopSelf();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean onStartJob(final JobParameters params) {
        Runnable finishRunnable = new Runnable() {
            @Override
            public void run() {
                scheduleJob(ESMediaStoreContentJob.this, false);
                jobFinished(params, false);
            }
        };

        if (AppNullUtils.isAppNull()) {
            AppNullUtils.reportAppNull(getApplicationContext(), "f_job_s");
            handler.post(finishRunnable);
            return true;
        }

        if (!PermissionUtils.hasStoragePermissions(this)) {
            handler.post(finishRunnable);
            return true;
        }

        final String[] triggeredContentAuthorities = params.getTriggeredContentAuthorities();
        if (triggeredContentAuthorities == null || params.getTriggeredContentUris() == null) {
            // The job still ends through finishRunnable, so the trigger is re-armed.
            handler.post(finishRunnable);
            return true;
        }

        // ArraySet drops duplicates, so each table is scanned at most once per run. Example:
        // .../images/media/5 and .../images/media/6 both yield imagesUri. A URI matching none of
        // the four adds nothing, and an empty set only leads to the delayed finish.
        Set<Uri> set = new ArraySet<>();
        for (Uri uri : params.getTriggeredContentUris()) {
            String uriString = uri.toString();
            if (uriString.contains(imagesUri.toString())) {
                set.add(imagesUri);
            } else if (uriString.contains(videosUri.toString())) {
                set.add(videosUri);
            } else if (uriString.contains(audioUri.toString())) {
                set.add(audioUri);
            } else if (uriString.contains(filesUri.toString())) {
                set.add(filesUri);
            }
        }

        TaskExecutor.execute(new UriScanTask(this, set, finishRunnable, params));
        // A fallback finish after 600000 ms (10 minutes). JobFinishTask removes it when the scan
        // completes first.
        handler.postDelayed(finishRunnable, 600000L);
        return true;
    }

    @Override
    public boolean onStopJob(JobParameters params) {
        handler.removeMessages(MSG_FLUSH);
        handler.removeMessages(MSG_NATIVE);
        handler.removeMessages(MSG_MULTI_QUERY);
        return false;
    }

    /**
     * Maps operate codes to event ids: 4 and 8 give 2; 64 and 512 give 3; 128 and 256 give 1;
     * anything else gives 0.
     */
    private int eventId(int operate) {
        switch (operate) {
            case 4:
            case 8:
                return 2;
            case 64:
            case 512:
                return 3;
            case 128:
            case 256:
                return 1;
        }

        return 0;
    }

    /**
     * Runs on the service thread and does nothing while AppNullUtils reports no app. Path and
     * batch messages under a thumbnail cache path are dropped before they reach ScanResultStore.
     */
    static class JobHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            if (AppNullUtils.isAppNull()) {
                return;
            }
            switch (msg.what) {
                case MSG_NATIVE: {
                    Bundle data = msg.getData();
                    int eventId = data.getInt("event_id");
                    int nativeEventId = data.getInt("operate");
                    int pathType = data.getInt("path_type");
                    String path = data.getString("path");
                    if (!MediaPathUtils.isThumbnailCache(path)) {
                        ScanResultStore.getInstance().handleNativeEvent(eventId, nativeEventId, path, pathType);
                    }
                    break;
                }
                case MSG_MULTI_QUERY: {
                    Bundle bundle = msg.getData();
                    int eventId = bundle.getInt("event_id");
                    String relDir = bundle.getString("path");
                    if (!MediaPathUtils.isThumbnailCache(relDir)) {
                        ScanResultStore.getInstance().handleMultiEvent(eventId, relDir);
                    }
                    break;
                }
                case MSG_FLUSH:
                    ScanResultStore.getInstance().flush();
                    break;
                default:
                    super.handleMessage(msg);
            }
        }
    }

    /**
     * Message codes shared by the senders above and JobHandler's dispatch.
     */
    static final int MSG_NATIVE = 0;
    static final int MSG_MULTI_QUERY = 1;
    static final int MSG_FLUSH = 2;
}
