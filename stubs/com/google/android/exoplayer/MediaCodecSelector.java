package com.google.android.exoplayer;

/** Stand-in for ExoPlayer 1.x's codec selector: the platform player chooses its own codecs. */
public interface MediaCodecSelector {
    /** The platform's default choice. */
    MediaCodecSelector DEFAULT = new MediaCodecSelector() {
    };
}
