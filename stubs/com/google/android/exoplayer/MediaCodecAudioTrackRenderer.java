package com.google.android.exoplayer;

import android.media.MediaCodec;
import android.os.Handler;

import com.google.android.exoplayer.audio.AudioTrack;

/** Stand-in for ExoPlayer 1.x's audio renderer: message 1 sets the volume. */
public class MediaCodecAudioTrackRenderer extends MediaCodecTrackRenderer {

    /** Audio events, told on the player's handler. */
    public interface EventListener {
        void onAudioTrackUnderrun(int bufferSize, long bufferSizeMs, long elapsedSinceLastFeedMs);

        void onDecoderInitialized(String decoderName, long elapsedRealtimeMs,
                long initializationDurationMs);

        void onDecoderInitializationError(DecoderInitializationException e);

        void onAudioTrackInitializationError(AudioTrack.InitializationException e);

        void onAudioTrackWriteError(AudioTrack.WriteException e);

        void onCryptoError(MediaCodec.CryptoException e);
    }

    final EventListener listener;
    float volume = 1f;

    public MediaCodecAudioTrackRenderer(FrameworkSampleSource source, MediaCodecSelector selector,
             com.google.android.exoplayer.drm.DrmSessionManager drmSessionManager,
             boolean playClearSamplesWithoutKeys, Handler handler, EventListener listener,
             com.google.android.exoplayer.audio.AudioCapabilities capabilities, int streamType) {
        super(source);
        this.listener = listener;
    }
}
