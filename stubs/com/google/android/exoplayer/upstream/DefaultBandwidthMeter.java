package com.google.android.exoplayer.upstream;

import android.os.Handler;

/** Stand-in for ExoPlayer 1.x's default bandwidth meter: local sources need no measuring. */
public final class DefaultBandwidthMeter implements BandwidthMeter {
    public DefaultBandwidthMeter(Handler handler, EventListener listener) {
    }
}
