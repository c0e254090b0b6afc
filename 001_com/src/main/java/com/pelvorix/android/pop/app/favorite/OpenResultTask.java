/*
 * Runs on the main thread with CheckPathTask's result: a directory opens through openPath while
 * fewer than 12 windows were open and shows a limit message otherwise, and anything else goes to
 * openFolder.
 */
package com.pelvorix.android.pop.app.favorite;

import com.pelvorix.android.pop.R;
import com.pelvorix.android.pop.view.FileExplorerActivity;

class OpenResultTask implements Runnable {
    final CheckPathTask task;
    final boolean isDir;

    OpenResultTask(CheckPathTask task, boolean isDir) {
        this.task = task;
        this.isDir = isDir;
    }

    @Override
    public void run() {
        FileExplorerActivity activity = task.activity;
        // Nothing opens without an activity.
        if (activity == null) {
            return;
        }
        if (isDir) {
            if (task.index < 12) {
                activity.openPath(task.path);
            } else {
                activity.showMessage(R.string.exceed_long_folder);
            }
        } else {
            activity.openFolder(task.path);
        }
    }
}
