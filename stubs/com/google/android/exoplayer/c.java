package com.google.android.exoplayer;

/** Stand-in for ExoPlayer 1.x's decoder information: the name of the decoder a renderer uses. */
public final class c {
    public final String a;

    public c(String name) {
        this.a = name;
    }
}
