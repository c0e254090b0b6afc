package com.google.android.exoplayer;

/** Stand-in for ExoPlayer 1.x's decoder information: the name of the decoder a renderer uses. */
public final class DecoderInfo {
    public final String name;

    public DecoderInfo(String name) {
        this.name = name;
    }
}
