package com.google.android.exoplayer;

/** Stand-in for ExoPlayer 1.x's playback error: what the platform player reported. */
public class ExoPlaybackException extends Exception {
    public ExoPlaybackException(String message) {
        super(message);
    }
}
