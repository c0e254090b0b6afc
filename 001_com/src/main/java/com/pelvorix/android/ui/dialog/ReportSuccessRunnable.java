/*
 * ConnectTask posts this to the UI thread once the connection test passes; it passes the tested
 * address to PathUtils.notifyServerAdded.
 */
package com.pelvorix.android.ui.dialog;

import app.core.PathUtils;

class ReportSuccessRunnable implements Runnable {
    final ConnectTask task;

    ReportSuccessRunnable(ConnectTask task) {
        this.task = task;
    }

    @Override
    public void run() {
        PathUtils.notifyServerAdded(task.address);
    }
}
