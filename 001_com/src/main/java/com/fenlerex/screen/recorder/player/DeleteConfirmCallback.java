/*
 * Resumes playback after the video deleter reports a result: each outcome first notifies
 * PlayerActivity, then restarts the player if it was playing when deletion began, as recorded in
 * wasPlayingBeforeDelete.
 */
package com.fenlerex.screen.recorder.player;

import com.fenlerex.screen.recorder.videos.edit.VideoDeleter;

class DeleteConfirmCallback implements VideoDeleter.DeleteCallback {
    final PlayerActivity activity;

    DeleteConfirmCallback(PlayerActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onSucceeded() {
        activity.onDeleteConfirmed();
        if (activity.wasPlayingBeforeDelete) {
            activity.player.startPlayback();
        }
    }

    @Override
    public void onFailed() {
        activity.onDeleteCancelled();
        if (activity.wasPlayingBeforeDelete) {
            activity.player.startPlayback();
        }
    }
}
