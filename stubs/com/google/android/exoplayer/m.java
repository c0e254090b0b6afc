package com.google.android.exoplayer;

/** Stand-in for ExoPlayer 1.x's codec selector: the platform player chooses its own codecs. */
public interface m {
    /** The platform's default choice. */
    m a = new m() {
    };
}
