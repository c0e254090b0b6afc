/*
 * Counts and sizes a list of files on a background thread and writes the running totals into a
 * TextView. A nested ScanListener is told about each scanned file and publishes progress no more
 * often than every 300 ms. Final totals are published once at the end of the background work and
 * again after completion. Cancelling the task forwards the cancel to the scanner.
 */
package com.pelvorix.android.ui.dialog;

import android.content.Context;
import android.os.AsyncTask;
import android.widget.TextView;

import com.pelvorix.fs.util.FileScanner;
import com.pelvorix.fs.util.FileUtils;

import java.io.File;
import java.util.List;

class SizeComputeTask extends AsyncTask<List<File>, String, Void> {
    final FileSummaryDialog dialog;
    final Context context;
    final TextView sizeView;
    /**
     * Created in doInBackground and then read by ScanListener and the UI callbacks; null until the
     * background work starts.
     */
    FileScanner fileCounter;

    SizeComputeTask(FileSummaryDialog d, Context context, TextView v) {
        dialog = d;
        this.context = context;
        sizeView = v;
    }

    /**
     * Only params[0] is scanned. The extra "over" value in the final update is passed but never
     * read by onProgressUpdate.
     */
    @Override
    protected Void doInBackground(List<File>... params) {
        ScanListener listener = new ScanListener(this);
        fileCounter = new FileScanner(listener);
        fileCounter.scan(params[0]);
        publishProgress(fileCounter.getFileCount() + "", FileUtils.formatSize(fileCounter.getTotalSize()), "over");
        return null;
    }

    /**
     * Publishes the final totals once more after the background work has returned.
     */
    @Override
    protected void onPostExecute(Void result) {
        publishProgress(fileCounter.getFileCount() + "", FileUtils.formatSize(fileCounter.getTotalSize()));
    }

    /**
     * values[0] is the file count and values[1] the formatted size. The size is first wrapped in
     * its own string resource, then both go into the outer text.
     */
    @Override
    protected void onProgressUpdate(String... values) {
        String size = context.getString(2131823362, values[1]);
        sizeView.setText(context.getString(2131823361,
                values[0], size));
    }

    /**
     * fileCounter is still null if the task is cancelled before doInBackground creates it.
     */
    @Override
    protected void onCancelled() {

        if (fileCounter != null) {
            fileCounter.cancel();
        }
    }

    class ScanListener implements FileScanner.ProgressListener {
        private long lastUpdateTime;
        final SizeComputeTask task;

        ScanListener(SizeComputeTask task) {
            this.task = task;
            lastUpdateTime = -1;
        }

        @Override
        public void onFileScanned(File currentFile) {
            // The first file always triggers an update; after that only when more than 300 ms have
            // passed. Files at 0, 100 and 350 ms give updates at 0 and 350.
            if (lastUpdateTime == -1
                    || (System.currentTimeMillis() - lastUpdateTime) > 300) {
                lastUpdateTime = System.currentTimeMillis();
                task.publishProgress(task.fileCounter.getFileCount() + "",
                        FileUtils.formatSize(task.fileCounter.getTotalSize()));
            }
        }

    }
}
