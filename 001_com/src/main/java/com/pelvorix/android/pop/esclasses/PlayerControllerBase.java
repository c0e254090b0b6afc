package com.pelvorix.android.pop.esclasses;

import android.content.Context;
import android.util.AttributeSet;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * Controller base for the players: play/pause on the media player, and auto-hide that a locked
 * controller turns off.
 */
public abstract class PlayerControllerBase extends MediaControllerBase {
    /** Flag of handlePlayAction: the action came from a key, whose handler shows the controller itself. */
    protected static final int ACTION_FROM_KEY = 0x02;

    /**
     * When false, show() keeps the controller up until hide is called.
     */
    protected boolean autoHide = true;

    public PlayerControllerBase(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void show() {
        showWithTimeout(autoHide ? DEFAULT_TIMEOUT : 0);
    }

    /**
     * Pauses a playing player and starts a paused one; the player reports its new state.
     */
    protected void handlePlayAction(int flags) {
        if (mediaPlayer == null) {
            return;
        }
        if (mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
        } else {
            mediaPlayer.start();
        }
        if ((flags & ACTION_FROM_KEY) == 0) {
            show();
        }
    }
}
