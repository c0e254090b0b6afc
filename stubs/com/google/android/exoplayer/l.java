package com.google.android.exoplayer;

import android.media.MediaCodec;
import android.os.Handler;

import com.google.android.exoplayer.audio.AudioTrack;

/** Stand-in for ExoPlayer 1.x's audio renderer: message 1 sets the volume. */
public class l extends MediaCodecTrackRenderer {

    /** Audio events, told on the player's handler. */
    public interface d {
        void a(int bufferSize, long bufferSizeMs, long elapsedSinceLastFeedMs);

        void c(String decoderName, long elapsedRealtimeMs, long initializationDurationMs);

        void d(DecoderInitializationException e);

        void e(AudioTrack.InitializationException e);

        void g(AudioTrack.WriteException e);

        void h(MediaCodec.CryptoException e);
    }

    final d listener;
    float volume = 1f;

    public l(FrameworkSampleSource source, m selector, com.google.android.exoplayer.drm.c drmSessionManager,
             boolean playClearSamplesWithoutKeys, Handler handler, d listener,
             com.google.android.exoplayer.audio.a_2 capabilities, int streamType) {
        super(source);
        this.listener = listener;
    }
}
