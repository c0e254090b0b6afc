package com.google.android.exoplayer;

import android.content.Context;
import android.media.MediaCodec;
import android.os.Handler;
import android.view.Surface;

/**
 * Stand-in for ExoPlayer 1.x's video renderer: message 1 sets the output surface; its listener
 * hears of the decoder, the video size and the first frame drawn.
 */
public class MediaCodecVideoTrackRenderer extends MediaCodecTrackRenderer {

    /** Video events, told on the player's handler. */
    public interface EventListener {
        void onDroppedFrames(int count, long elapsedMs);

        void onDecoderInitialized(String decoderName, long elapsedRealtimeMs,
                long initializationDurationMs);

        void onDecoderInitializationError(DecoderInitializationException e);

        void onCryptoError(MediaCodec.CryptoException e);

        void onDrawnToSurface(Surface surface);

        void onVideoSizeChanged(int width, int height, int unappliedRotationDegrees,
                float pixelWidthHeightRatio);
    }

    final EventListener listener;
    Surface surface;

    public MediaCodecVideoTrackRenderer(Context context, FrameworkSampleSource source,
             MediaCodecSelector selector, int scalingMode, long allowedJoiningTimeMs, Handler handler,
             EventListener listener, int maxDroppedFramesToNotify) {
        super(source);
        this.listener = listener;
    }
}
