package com.google.android.exoplayer.audio;

import android.content.Context;

/** Stand-in for ExoPlayer 1.x's audio capabilities: the platform player decodes every encoding it knows. */
public final class a_2 {

    private a_2() {
    }

    public static a_2 a(Context context) {
        return new a_2();
    }
}
