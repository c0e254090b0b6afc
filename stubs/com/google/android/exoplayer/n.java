package com.google.android.exoplayer;

import android.content.Context;
import android.media.MediaCodec;
import android.os.Handler;
import android.view.Surface;

/**
 * Stand-in for ExoPlayer 1.x's video renderer: message 1 sets the output surface; its listener
 * hears of the decoder, the video size and the first frame drawn.
 */
public class n extends MediaCodecTrackRenderer {

    /** Video events, told on the player's handler. */
    public interface d {
        void b(int count, long elapsedMs);

        void c(String decoderName, long elapsedRealtimeMs, long initializationDurationMs);

        void d(DecoderInitializationException e);

        void h(MediaCodec.CryptoException e);

        void k(Surface surface);

        void l(int width, int height, int unappliedRotationDegrees, float pixelWidthHeightRatio);
    }

    final d listener;
    Surface surface;

    public n(Context context, FrameworkSampleSource source, m selector, int scalingMode, long allowedJoiningTimeMs,
             Handler handler, d listener, int maxDroppedFramesToNotify) {
        super(source);
        this.listener = listener;
    }
}
