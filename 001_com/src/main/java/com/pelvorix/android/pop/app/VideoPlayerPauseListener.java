/*
 * Pauses a PopVideoPlayer's video view while a highlight tip popup is shown, and starts it when
 * the popup is dismissed.
 */
package com.pelvorix.android.pop.app;

import com.pelvorix.android.pop.app.videoeditor.HighlightTipPopup;

class VideoPlayerPauseListener implements HighlightTipPopup.PopupCallback {

    final PopVideoPlayer player;

    VideoPlayerPauseListener(PopVideoPlayer player) {
        this.player = player;
    }

    @Override
    public void onPopupShown() {
        if (player.videoView != null && player.videoView.isPlaying()) {
            player.videoView.pause();
        }
    }

    @Override
    public void onDismiss() {
        // Starts the view on dismiss even if it was not playing when the popup appeared.
        if (player.videoView != null) {
            player.videoView.start();
        }
    }
}
