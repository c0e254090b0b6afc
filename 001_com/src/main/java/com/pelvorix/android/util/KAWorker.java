/*
 * Schedules a unique periodic background job through WorkManager. Each run flushes pending
 * statistics and logs an event with the OS API level.
 */
package com.pelvorix.android.util;

import android.content.Context;
import android.os.Build;

import androidx.annotation.NonNull;
import androidx.work.Configuration;
import androidx.work.Constraints;
import androidx.work.ExistingPeriodicWorkPolicy;
import androidx.work.NetworkType;
import androidx.work.PeriodicWorkRequest;
import androidx.work.WorkManager;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.pelvorix.android.statistics.StatisticsManager;

import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

public class KAWorker extends Worker {
    private static final String WORK_NAME = "KAWorker";
    public KAWorker(@NonNull Context context, @NonNull WorkerParameters workerParams) {
        super(context, workerParams);
    }
    static public void schedulePeriodicWork(Context context) {
        // Scheduling is skipped below API 23.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return;
        }
        Context applicationContext = context.getApplicationContext();
        Constraints constraints = new Constraints.Builder()
                .setRequiredNetworkType(NetworkType.NOT_REQUIRED)
                .build();

        // 3 * 60 * 60 * 1000 = 10,800,000 ms, which is a three-hour repeat interval.
        PeriodicWorkRequest periodicWork = new PeriodicWorkRequest.Builder(KAWorker.class, (long)(3 * 60 * 60 * 1000), TimeUnit.MILLISECONDS)
                .setConstraints(constraints)
                .build();

        try {
            // Any exception from initializing or enqueueing is swallowed, and this call then
            // leaves nothing scheduled.
            WorkManager.initialize(applicationContext, new Configuration.Builder().build());
            // REPLACE swaps out any existing job with the same name, so repeated calls keep a
            // single schedule.
            WorkManager.getInstance().enqueueUniquePeriodicWork(WORK_NAME, ExistingPeriodicWorkPolicy.REPLACE, periodicWork);
        } catch (Exception e) {

        }
    }

    @NonNull
    @Override
    public Result doWork() {
        // Flushing happens before the event is logged, so this run's event is not part of that
        // flush.
        StatisticsManager.getInstance().flush();
        try {
            JSONObject param = new JSONObject();
            param.put("os", Build.VERSION.SDK_INT);
            StatisticsManager.getInstance().logEventQuiet("cat_daemon", param);
        } catch (JSONException ignored) {

        }
        // Success is returned even if building the event parameters failed.
        return Result.success();
    }
}
