package com.google.android.exoplayer.audio;

import android.content.Context;

/** Stand-in for ExoPlayer 1.x's audio capabilities: the platform player decodes every encoding it knows. */
public final class AudioCapabilities {

    private AudioCapabilities() {
    }

    public static AudioCapabilities getCapabilities(Context context) {
        return new AudioCapabilities();
    }
}
