/*
 * Builds the renderers for one media item, found by a Uri or by a plain path string, and passes
 * them to ExoMediaPlayer.prepareRenderers to prepare the player.
 */
package com.fenlerex.screen.recorder.player.exo;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaCodec;
import android.net.Uri;

import com.google.android.exoplayer.FrameworkSampleSource;
import com.google.android.exoplayer.MediaCodecAudioTrackRenderer;
import com.google.android.exoplayer.MediaCodecSelector;
import com.google.android.exoplayer.MediaCodecVideoTrackRenderer;
import com.google.android.exoplayer.TrackRenderer;

import app.core.SubtitleTrackRenderer;

public class UriMediaSource implements ExoMediaPlayer.MediaSource {

    private final Uri uri;
    private final String path;
    private final Context context;

    /**
     * Exactly one of uri and path is set; prepare branches on uri being non-null.
     */
    public UriMediaSource(Context context, String userAgent, Uri uri) {
        this.context = context;
        this.uri = uri;
        this.path = null;
    }

    public UriMediaSource(Context context, String userAgent, String path) {

        this.context = context;
        this.uri = null;
        this.path = path;
    }

    @Override
    public void prepare(ExoMediaPlayer player) {
        com.google.android.exoplayer.upstream.DefaultBandwidthMeter bandwidthMeter =
                new com.google.android.exoplayer.upstream.DefaultBandwidthMeter(player.getHandler(), null);
        // Video and audio each get their own FrameworkSampleSource, built from the context and Uri
        // when a Uri was given, else from the path.
        FrameworkSampleSource dataSource = uri != null ?
                new FrameworkSampleSource(context, uri, null) :
                new FrameworkSampleSource(path);
        MediaCodecVideoTrackRenderer videoRenderer;
        videoRenderer = new MediaCodecVideoTrackRenderer(context, dataSource, MediaCodecSelector.DEFAULT,
                MediaCodec.VIDEO_SCALING_MODE_SCALE_TO_FIT, 5000L, player.getHandler(), player, 50);

        FrameworkSampleSource audioDataSource = uri != null ?
                new FrameworkSampleSource(context, uri, null) :
                new FrameworkSampleSource(path);

        MediaCodecAudioTrackRenderer audioRenderer;
        audioRenderer = new MediaCodecAudioTrackRenderer(audioDataSource,
                MediaCodecSelector.DEFAULT, null, true, player.getHandler(), player,
                com.google.android.exoplayer.audio.AudioCapabilities.getCapabilities(context),
                AudioManager.STREAM_MUSIC);


        // The subtitle renderer reads from the audio renderer's sample source rather than a third
        // one.
        TrackRenderer textRenderer = new SubtitleTrackRenderer(
                audioDataSource, player, player.getHandler().getLooper());


        // Invoke the callback.
        TrackRenderer[] renderers = new TrackRenderer[4];
        // Slot order matters: prepareRenderers takes index 0 as video and 1 as audio and fills the
        // empty index 3 with a dummy renderer; onCues checks the selection of track type 2.
        renderers[0] = videoRenderer;
        renderers[1] = audioRenderer;
        renderers[2] = textRenderer;
        player.prepareRenderers(renderers, bandwidthMeter);
    }

    @Override
    public void cancel() {
        // pass
    }
}
