/*
 * Forwards file transfer events to the process activity's list adapter, posting each change onto
 * the activity's main handler so the adapter work from this listener runs on that handler's
 * thread. A started file adds a row and a finished file marks its row, while progress updates pass
 * through a time throttle kept in lastProgressTime.
 */
package com.pelvorix.android.pop.app.filetransfer;

import com.pelvorix.fs.FileObject;

class ProcessActivityListener implements TransferTask.TransferProgressListener {
    final FileTransferProcessActivity activity;
    /**
     * Time of the last posted progress update in milliseconds. It starts at zero, so the first
     * progress event always passes the 300 ms check, and one value serves every file, so the
     * throttle is per listener rather than per file.
     */
    long lastProgressTime;

    ProcessActivityListener(FileTransferProcessActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onFileStarted(final FileObject file) {
        this.activity.mainHandler.post(new Runnable() {
            public void run() {
                ProcessActivityListener.this.activity.adapter.addItem(file);
            }
        });
    }

    @Override
    public void onFileFinished(final FileObject file) {
        this.activity.mainHandler.post(new Runnable() {
            public void run() {
                ProcessActivityListener.this.activity.adapter.markFinished(file);
            }
        });
    }

    @Override
    public void onFileProgress(final FileObject file, final long current, final long total, final int rate) {
        // throttle progress updates to one every 300 ms
        if (System.currentTimeMillis() - this.lastProgressTime >= 300L) {
            // Events that arrive inside the window are dropped, not queued, so the row shows new
            // progress only at the next event that passes.
            this.lastProgressTime = System.currentTimeMillis();
            this.activity.mainHandler.post(new Runnable() {
                public void run() {
                    ProcessActivityListener.this.activity.adapter.updateProgress(file, current, total, rate);
                }
            });
        }
    }
}
