package com.google.android.exoplayer.audio;

/** Stand-in for ExoPlayer 1.x's audio output errors. */
public final class AudioTrack {

    /** The audio output could not be opened. */
    public static final class InitializationException extends Exception {
        public InitializationException(String message) {
            super(message);
        }
    }

    /** Writing to the audio output failed. */
    public static final class WriteException extends Exception {
        public WriteException(String message) {
            super(message);
        }
    }

    private AudioTrack() {
    }
}
