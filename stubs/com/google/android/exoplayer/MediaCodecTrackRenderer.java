package com.google.android.exoplayer;

/**
 * Stand-in for ExoPlayer 1.x's codec renderer: the decoding itself is handed on to Android's
 * MediaPlayer by {@link ExoPlayer}; a renderer keeps the source it reads and the decoder it reports.
 */
public abstract class MediaCodecTrackRenderer extends TrackRenderer {

    /** Thrown when a decoder can't be set up. */
    public static class DecoderInitializationException extends Exception {
        public DecoderInitializationException(String message, Throwable cause) {
            super(message, cause);
        }
    }

    final FrameworkSampleSource source;

    /** The decoder in use, once the platform player has one. */
    public DecoderInfo decoderInfo;

    MediaCodecTrackRenderer(FrameworkSampleSource source) {
        this.source = source;
    }
}
