package com.google.android.exoplayer;

/**
 * Stand-in for ExoPlayer 1.x's track renderer (a media player host is not rebuilt): a renderer
 * slot of the player {@link ExoPlayer}; messages sent to it through the player arrive in
 * {@link #handleMessage}.
 */
public abstract class TrackRenderer {

    /**
     * Handles a message sent through {@link ExoPlayer#sendMessage} or
     * {@link ExoPlayer#blockingSendMessage}; none by default.
     */
    public void handleMessage(int messageType, Object message) {
    }
}
