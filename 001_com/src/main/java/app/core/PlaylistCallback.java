/*
 * Watches a playlist task's state and, once the new state is 4, schedules a PlaylistLaunchTask on
 * the activity's UI thread; it carries the progress dialog, the task and the add and Chromecast
 * flags that PlaylistLaunchTask reads.
 */
package app.core;

import com.pelvorix.android.pop.view.FileExplorerActivity;
import com.pelvorix.android.ui.dialog.ProgressDialog;

class PlaylistCallback implements TaskListener {
        final ProgressDialog progressDialog;
        final PlaylistTask playlist;
        final FileExplorerActivity activity;
        final boolean isAdd;
        final boolean chromecast;

        PlaylistCallback(FileExplorerActivity activity,
                                ProgressDialog progressDialog,
                                PlaylistTask pl,
                                boolean aIsAdd, boolean chromecast) {
            this.activity = activity;
            this.progressDialog = progressDialog;

            this.playlist = pl;
            this.isAdd = aIsAdd;
            this.chromecast = chromecast;
        }

        @Override
        public void onStateChanged(Task task, int oldState, int newState) {

            // Every other transition, including repeated notifications of other states, is
            // ignored.
            if (newState == 4) {
                activity.runOnUiThread(new PlaylistLaunchTask(this));
            }
        }
    }
