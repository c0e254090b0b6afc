/*
 * Runs on the UI thread after a successful save: it passes the new address to the dialog's
 * listener if one is set, then dismisses the SMB dialog.
 */
package com.pelvorix.android.ui.dialog;

class NotifyResultRunnable implements Runnable {
    final ConnectTask task;

    NotifyResultRunnable(ConnectTask task) {
        this.task = task;
    }

    @Override
    public void run() {
        if (task.owner.listener != null) {
            task.owner.listener.onResult(task.address);
        }
        task.owner.dialog.dismiss();
    }
}
