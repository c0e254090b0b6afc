package com.pelvorix.android.scanner.job;

/**
 * Removes the timeout runnable, reschedules the job and finishes it.
 */
class JobFinishTask implements Runnable {
    final UriScanTask task;

    JobFinishTask(UriScanTask task) {
        this.task = task;
    }

    @Override
    public void run() {
        // The timeout runnable is removed first so the job is not finished twice.
        task.job.handler.removeCallbacks(task.finishRunnable);
        ESMediaStoreContentJob.scheduleJob(task.job, false);
        task.job.jobFinished(task.params, false);
    }
}
