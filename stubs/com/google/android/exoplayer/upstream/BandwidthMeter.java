package com.google.android.exoplayer.upstream;

/** Stand-in for ExoPlayer 1.x's bandwidth meter, with the listener of how far the source is buffered. */
public interface BandwidthMeter {

    /** Told the buffered position, in the player's position unit, as loading goes on. */
    interface EventListener {
        void onBufferedPositionChanged(long bufferedPosition);
    }
}
