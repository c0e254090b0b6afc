package com.google.android.exoplayer.upstream;

/** Stand-in for ExoPlayer 1.x's bandwidth meter, with the listener of how far the source is buffered. */
public interface a_2 {

    /** Told the buffered position, in the player's position unit, as loading goes on. */
    interface a_3 {
        void m(long bufferedPosition);
    }
}
