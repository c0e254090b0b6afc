/*
 * Runs on a worker thread to test whether a resolved favorite path is a directory, then posts the
 * result to OpenResultTask on the main thread.
 */
package com.pelvorix.android.pop.app.favorite;

import com.pelvorix.android.pop.view.FileExplorerActivity;
import com.pelvorix.android.util.CommonUtils;
import com.pelvorix.fs.FileSystemManager;

class CheckPathTask implements Runnable {
    final FileExplorerActivity activity;
    final String path;
    final int index;

    CheckPathTask(Favorite favorite, FileExplorerActivity activity, String path, int index) {
        this.activity = activity;
        this.path = path;
        this.index = index;
    }

    @Override
    public void run() {
        boolean isDir = false;
        // Any failure leaves isDir false, so OpenResultTask takes the non-directory branch.
        try {
            isDir = FileSystemManager.forContext(activity).isDirectory(path);
        } catch (Exception ignored) {
        }
        CommonUtils.postToMain(new OpenResultTask(this, isDir));
    }
}
