/*
 * Worker task from onStartJob that scans each triggered table in turn. It then posts JobFinishTask
 * to the job's handler three seconds later.
 */
package com.pelvorix.android.scanner.job;

import android.app.job.JobParameters;
import android.net.Uri;

import java.util.Set;

/**
 * 监听扫描任务
 */
class UriScanTask implements Runnable {
    final ESMediaStoreContentJob job;
    final Set uris;
    final Runnable finishRunnable;
    final JobParameters params;

    UriScanTask(ESMediaStoreContentJob job, Set uris, Runnable finishRunnable, JobParameters params) {
        this.job = job;
        this.uris = uris;
        this.finishRunnable = finishRunnable;
        this.params = params;
    }

    @Override
    public void run() {
        for (Object uri : uris) {
            job.scanUri((Uri) uri);
        }
        // The delay puts the finish behind path messages already queued on the handler.
        job.handler.postDelayed(new JobFinishTask(this), 3000);
    }
}
