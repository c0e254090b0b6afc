package com.fenlerex.screen.recorder.player.exo;

import android.content.Context;
import android.media.MediaCodec;
import android.net.Uri;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Surface;

import com.google.android.exoplayer.ExoPlaybackException;
import com.google.android.exoplayer.MediaCodecTrackRenderer;
import com.google.android.exoplayer.audio.AudioTrack;
import com.google.android.exoplayer.ExoPlayer;
import com.google.android.exoplayer.MediaCodecAudioTrackRenderer;
import com.google.android.exoplayer.MediaCodecVideoTrackRenderer;
import com.google.android.exoplayer.TrackRenderer;
import com.google.android.exoplayer.util.Util;

import app.core.SubtitleCue;
import app.core.TextOutput;

import java.util.List;

/**
 * A wrapper around the player {@link ExoPlayer}. A data source is set with
 * {@link #setDataSource(Uri, int, com.google.android.exoplayer.drm.DrmSessionManager)}; the
 * {@link MediaSource} then calls back to
 * {@link #prepareRenderers(TrackRenderer[], com.google.android.exoplayer.upstream.BandwidthMeter)}
 * once the renderers are built. Player events are passed on to the listeners.
 */
public class ExoMediaPlayer implements ExoPlayer.Listener,
        com.google.android.exoplayer.upstream.BandwidthMeter.EventListener,
        MediaCodecVideoTrackRenderer.EventListener,
        MediaCodecAudioTrackRenderer.EventListener, TextOutput {

    /**
     * Used to provide {@link TrackRenderer} instances for the player to play media with.
     */
    public interface MediaSource {

        /**
         * Should call back to {@link ExoMediaPlayer#prepareRenderers(TrackRenderer[], com.google.android.exoplayer.upstream.BandwidthMeter)}
         * once the {@link TrackRenderer} instances have been built.
         */
        void prepare(ExoMediaPlayer player);

        /**
         * Intended to allow {@link #prepare(ExoMediaPlayer)} to be cancelled.
         */
        void cancel();

    }

    public interface PreparedListener {
        void onPrepared(ExoMediaPlayer player);
    }

    public interface CompletionListener {
        void onCompletion(ExoMediaPlayer mp);
    }

    public interface ErrorListener {
        boolean onError(ExoMediaPlayer mp, Exception e);
    }

    public interface VideoSizeListener {
        public void onVideoSizeChanged(ExoMediaPlayer player, int width, int height, int unappliedRotationDegrees, float pixelWidthHeightRatio);
    }

    public interface StateChangeListener {
        /**
         * Invoked when the player's state has changed.
         */
        void onStateChanged(boolean playWhenReady, int playbackState, int reason);
    }

    public interface DecoderListener {

        /**
         * Invoked when a decoder has been initialized.
         *
         * @param elapsedRealtimeMs {@code elapsedRealtime} of the system when initialization finished.
         * @param initializationDurationMs Amount of time taken to initialize the decoder.
         */
        void onDecoderInitialized(String decoderName, long elapsedRealtimeMs,
                                  long initializationDurationMs);

        /**
         * Reports dropped video frames.
         *
         * @param count The number of dropped frames.
         * @param elapsedMs The duration in milliseconds over which the frames were dropped.
         */
        void onDroppedFrames(int count, long elapsedMs);

    }

    public interface PlaybackErrorListener {

        /**
         * Invoked if a decoder fails to initialize.
         *
         * @param e The corresponding exception.
         */
        void onDecoderInitializationError(MediaCodecTrackRenderer.DecoderInitializationException e);

        /**
         * Invoked when an {@link AudioTrack} fails to initialize.
         *
         * @param e The corresponding exception.
         */
       void onAudioTrackInitializationError(AudioTrack.InitializationException e);

        /**
         * Invoked when an {@link AudioTrack} write fails.
         *
         * @param e The corresponding exception.
         */
       void onAudioTrackWriteError(AudioTrack.WriteException e);

        /**
         * Invoked when a {@link MediaCodec.CryptoException} is encountered during playback.
         *
         * @param e The corresponding exception.
         */
       void onCryptoError(MediaCodec.CryptoException e);

        /**
         * Invoked when an AudioTrack underrun occurs.
         */
        void onAudioTrackUnderrun(int bufferSize, long bufferSizeMs, long elapsedSinceLastFeedMs);

    }

    /**
     * A listener for cues.
     */
    public interface CuesListener {
        void onCues(List<SubtitleCue> cues);
    }

    /**
     * A listener for information on the percentage of buffered data.
     */
    public interface BufferingListener {
        /**
         * Reports the percentage that is currently buffered for playback.
         *
         * @param percentage The integer percentage that is currently buffered, 0-100.
         */
        void onBufferingUpdate(int percentage);
    }

    /**
     * A listener for rendering information.
     */
    public interface RenderListener {
        /**
         * Invoked when a frame has been drawn to the surface.
         */
        void onRenderedFirstFrame();
    }


    /**
     * Slots in the renderer array: 0 video, 1 audio, 2 text; slot 3 stays null and becomes a dummy
     * renderer.
     */
    private static final int RENDERER_COUNT = 4;


    private final Handler handler;
    private final ExoPlayer player;

    private TrackRenderer videoRenderer;
    private TrackRenderer audioRenderer;


    private boolean playWhenReady;
    private int playbackState;


    private PreparedListener preparedListener;
    private CompletionListener completionListener;
    private ErrorListener errorListener;
    private VideoSizeListener videoSizeListener;
    private PlaybackErrorListener playbackErrorListener;
    private DecoderListener decoderListener;
    private StateChangeListener stateListener;
    private CuesListener textListener;
    private BufferingListener bufferingListener;
    private RenderListener renderListener;

    private Surface surface;
    private float playbackSpeed = 1.0f;

    private MediaSource mediaSource;
    // 1: idle, 2: reset and preparing again, 3: renderers built
    private int internalState;


    private Context context;

    public ExoMediaPlayer(Context context) {
        this.context = context;
        // The renderer count must match the array handed to prepareRenderers; 1000 and 5000 are
        // passed to the player factory as they stand.
        player = ExoPlayer.Factory.newInstance(RENDERER_COUNT, 1000, 5000);
        player.addListener(this);
        handler = new Handler();
        playbackState = 1;
        internalState = 1;
        // Starts with a playback state of 1 in both tracked fields, so the first real change is
        // reported.
        player.setSelectedTrack(2, -1);
    }

    /**
     * Passes the current surface to the video renderer.
     *
     * @param blocking Whether the message is sent blocking.
     */
    private void updateVideoSurface(boolean blocking) {
        if (videoRenderer == null) {
            return; // The video renderer hasn't been created yet.
        }
        // Blocking delivery is used when detaching, so the renderer stops using the old surface
        // before the caller goes on.
        if (blocking) {
            player.blockingSendMessage(videoRenderer, 1, surface);
        } else {
            player.sendMessage(videoRenderer, 1, surface);
        }
    }

    /**
     * 创建数据来源
     */
    private MediaSource createMediaSource(Uri uri, int type,
                                    com.google.android.exoplayer.drm.DrmSessionManager drmSessionManager) throws IllegalArgumentException {
        // A null uri gives a null source; stop and release then fail when they call it.
        if (uri == null) {
            return null;
        }
        String userAgent = Util.getUserAgent(context, "DuMediaPlayer");
        // Only type 3 is built here; any other type throws IllegalArgumentException.
        switch (type) {
            case 3:
                return new UriMediaSource(context,
                        userAgent, uri);
            default: {
                throw new IllegalArgumentException("Unsupported type: " + type);
            }
        }
    }

    private void handleStateChange(int oldState, int newState) {
        // Leaving state 2 for any other state counts as prepared, so prepared fires again after
        // each stop and re-prepare.
        if (oldState == 2 && newState != 2) {
            //准备完成
            if (preparedListener != null) {
                preparedListener.onPrepared(this);
            }
        }
        // State 5 is treated as end of playback and fires the completion listener each time it is
        // entered.
        if (newState == 5) {
            //播放结束
            if (completionListener != null) {
                completionListener.onCompletion(this);
            }
        }
    }

    private void updatePlaybackState() {//状态转化
        notifyStateChanged(0);
    }
    /**
     * Listeners fire only when playWhenReady or the state really changes; repeated identical
     * reports are dropped.
     */
    private synchronized void notifyStateChanged(int reason){
        boolean playWhenReady = player.getPlayWhenReady();
        int playbackState = getPlaybackState();
        // Fields are updated before the callbacks so a listener that reads them back sees the new
        // values.
        if (this.playWhenReady != playWhenReady || this.playbackState != playbackState) {
            int oldState = this.playbackState;
            this.playWhenReady = playWhenReady;
            this.playbackState = playbackState;
            if (stateListener != null) {
                stateListener.onStateChanged(playWhenReady, playbackState, reason);
            }
            if (oldState != playbackState) {
                handleStateChange(oldState, playbackState);
            }
        }
    }

    /* package */
    void prepareRenderers(TrackRenderer[] renderers,
                          com.google.android.exoplayer.upstream.BandwidthMeter bandwidthMeter) {
        // Every slot up to RENDERER_COUNT must be non-null before player.prepare gets the array,
        // so empty slots become dummy renderers.
        for (int i = 0; i < RENDERER_COUNT; i++) {
            if (renderers[i] == null) {
                // Convert a null renderer to a dummy renderer.
                renderers[i] = new com.google.android.exoplayer.DummyTrackRenderer();
            }
        }
        audioRenderer = renderers[1];
        videoRenderer = renderers[0];
        if (videoRenderer instanceof MediaCodecTrackRenderer) {
            com.google.android.exoplayer.DecoderInfo videoDecoderLibrary =
                    ((MediaCodecTrackRenderer) videoRenderer).decoderInfo;
        } else if (audioRenderer instanceof MediaCodecTrackRenderer) {
            com.google.android.exoplayer.DecoderInfo audioDecoderLibrary =
                    ((MediaCodecTrackRenderer) audioRenderer).decoderInfo;
        }
        // Sends the stored surface to the new video renderer before it is handed to the player.
        updateVideoSurface(false);
        player.prepare(renderers);
        // Set last so getPlaybackState maps the player's state 1 to preparing only after renderers
        // are handed over.
        internalState = 3;
    }

    /**
     * Stops the player only once renderers exist, then rebuilds them through the media source;
     * needs a data source set first.
     */
    public void stop() {
        if (internalState == 3) {
            player.stop();
        }
        mediaSource.cancel();
        videoRenderer = null;
        audioRenderer = null;
        // Speed tracking goes back to 1 so a later setPlaybackSpeed with the old value is applied
        // again.
        playbackSpeed = 1;
        internalState = 2;
        updatePlaybackState();
        mediaSource.prepare(this);
    }

    /**
     * Clears the surface before releasing the player. A data source must have been set, since
     * mediaSource is used unchecked.
     */
    public void release() {
        mediaSource.cancel();
        internalState = 1;
        surface = null;
        player.clearSurface();
        player.release();
        playbackSpeed = 1;
    }

    public void seekTo(long timeMillis) {
        seekToPosition(timeMillis, true);
    }

    public void seekToPosition(long positionMs, boolean startPlaybackIfAtEndOfStream) {
        // An unknown duration always seeks to the start.
        long seekPositionMs = player.getDuration() != -1L
                ? Math.min(Math.max(0, positionMs), getDuration()) : 0;
        player.seekTo(seekPositionMs, startPlaybackIfAtEndOfStream);
    }

    public void setDataSource(Uri uri, int type, com.google.android.exoplayer.drm.DrmSessionManager drmSessionManager) {
        if (mediaSource != null) {
            mediaSource.cancel();
        }
        // A negative type is inferred from the last path segment of the uri.
        type = type < 0 ? Util.inferContentType(uri.getLastPathSegment()) : type;
        this.mediaSource = createMediaSource(uri, type, drmSessionManager);
    }

    public void setDataSource(String pathUri, int type, com.google.android.exoplayer.drm.DrmSessionManager drmSessionManager) {
        // Strings without a scheme, such as plain file paths, go straight to UriMediaSource as a
        // path rather than a Uri.
        if (TextUtils.isEmpty(Uri.parse(pathUri).getScheme())) {
            if (mediaSource != null) {
                mediaSource.cancel();
            }
            mediaSource = new UriMediaSource(context,
                    Util.getUserAgent(context, "DuMediaPlayer"), pathUri);
        } else {
            setDataSource(Uri.parse(pathUri), type, drmSessionManager);
        }
    }

    public void setBufferingListener(BufferingListener listener) {
        bufferingListener = listener;
    }

    public void setCompletionListener(CompletionListener listener) {
        completionListener = listener;
    }

    public void setErrorListener(ErrorListener listener) {
        errorListener = listener;
    }

    public void setDecoderListener(DecoderListener listener) {
        decoderListener = listener;
    }

    public void setPlaybackErrorListener(PlaybackErrorListener listener) {
        playbackErrorListener = listener;
    }

    public void setPreparedListener(PreparedListener listener) {
        preparedListener = listener;
    }

    public void setRenderListener(RenderListener listener) {
        renderListener = listener;
    }

    public void setStateChangeListener(StateChangeListener listener) {
        stateListener = listener;
    }

    public void setVideoSizeListener(VideoSizeListener listener) {
        videoSizeListener = listener;
    }

    public void setPlayWhenReady(boolean playWhenReady) {
        player.setPlayWhenReady(playWhenReady);
    }

    public void setPlaybackSpeed(float playbackSpeed) {
        // Skips the player call when the speed is unchanged.
        if (this.playbackSpeed != playbackSpeed) {//默认播放时速度为1.
            player.setPlaybackSpeed(playbackSpeed);
            this.playbackSpeed = playbackSpeed;
        }
    }

    public void setSurface(Surface surface) {
        this.surface = surface;
        updateVideoSurface(false);//更新视频的Surface，
    }

    public void setVolume(float volume) {
        setAudioVolume(volume, false);
    }

    public void setAudioVolume(float volume, boolean blocking) {
        // Volume set before renderers exist is dropped, not stored.
        if (audioRenderer == null) {
            return; // The audio renderer hasn't been created yet.
        }
        if (blocking) {
            player.blockingSendMessage(audioRenderer, 1, volume);
        } else {
            player.sendMessage(audioRenderer, 1, volume);
        }
    }

    @Override
    public void onAudioTrackUnderrun(int bufferSize, long bufferSizeMs, long elapsedSinceLastFeedMs) {
        if (playbackErrorListener != null) {
            playbackErrorListener.onAudioTrackUnderrun(bufferSize, bufferSizeMs, elapsedSinceLastFeedMs);
        }
    }

    @Override
    public void onDroppedFrames(int count, long elapsedMs) {
        if (decoderListener != null) {
            decoderListener.onDroppedFrames(count, elapsedMs);
        }
    }

    @Override
    public void onDecoderInitialized(String decoderName, long elapsedRealtimeMs, long initializationDurationMs) {
        if (decoderListener != null) {
            decoderListener.onDecoderInitialized(decoderName, elapsedRealtimeMs, initializationDurationMs);
        }
    }

    @Override
    public void onDecoderInitializationError(MediaCodecTrackRenderer.DecoderInitializationException e) {
        if (playbackErrorListener != null) {
            playbackErrorListener.onDecoderInitializationError(e);
        }
    }

    @Override
    public void onAudioTrackInitializationError(AudioTrack.InitializationException e) {
        if (playbackErrorListener != null) {
            playbackErrorListener.onAudioTrackInitializationError(e);
        }
    }

    @Override
    public void onCues(List<SubtitleCue> cues) {
        // Cues are passed on only while a text track (type 2) is selected.
        if ((textListener != null) && getSelectedTrackIndex(2) != -1) {
            textListener.onCues(cues);
        }
    }

    @Override
    public void onAudioTrackWriteError(AudioTrack.WriteException e) {
        if (playbackErrorListener != null) {
            playbackErrorListener.onAudioTrackWriteError(e);
        }
    }

    @Override
    public void onCryptoError(MediaCodec.CryptoException e) {
        if (playbackErrorListener != null) {
            playbackErrorListener.onCryptoError(e);
        }
    }

    @Override
    public void onPlayerError(ExoPlaybackException e) {
        // A playback error resets the state to idle before the error listener is told.
        internalState = 1;
        if (errorListener != null) {
            errorListener.onError(this, e);
        }
    }

    @Override
    public void onPlayerStateChanged(boolean playWhenReady, int playbackState, int reason) {
        notifyStateChanged(reason);
    }

    @Override
    public void onDrawnToSurface(Surface surface) {
        if (renderListener != null) {
            renderListener.onRenderedFirstFrame();
        }
    }

    @Override
    public void onVideoSizeChanged(int width, int height, int unappliedRotationDegrees, float pixelWidthHeightRatio) {
        if (videoSizeListener != null) {
            videoSizeListener.onVideoSizeChanged(this, width, height, unappliedRotationDegrees, pixelWidthHeightRatio);
        }
    }

    @Override
    public void onPlayWhenReadyCommitted() {
    }

    @Override
    public void onBufferedPositionChanged(long bufferedPositionMs) {
        // Buffered position minus the current position, divided by the player's
        // getMinRebufferMs(), then clamped; e.g. 3000 over 6000 gives 50.
        long bufferedMs = bufferedPositionMs - getCurrentPosition();
        // A getMinRebufferMs() at or below zero counts as fully buffered.
        float percent = player.getMinRebufferMs() <= 0 ? 1.0f : bufferedMs / (float) player.getMinRebufferMs();
        percent = Math.max(0.0F, Math.min(percent, 1.0F));
        if (bufferingListener != null) {
            bufferingListener.onBufferingUpdate((int) (percent * 100f));
        }
    }

    /**
     * Clears the surface without updating the output.
     */
    public void detachSurface() {
        surface = null;
        player.clearSurface();
        updateVideoSurface(true);
    }

    public int getBufferedPercentage() {
        return player.getBufferedPercentage();
    }

    public long getCurrentPosition() {
        // Unknown duration reports position and duration as 0.
        return player.getDuration() == -1L ? 0 : player.getCurrentPosition();
    }

    public long getDuration() {
        return player.getDuration() == -1L ? 0 : player.getDuration();
    }

    Handler getHandler() {
        return handler;
    }

    public int getPlaybackState() {
        // While re-preparing after stop, the state is always 2, whatever the player reports.
        if (internalState == 2) {
            return 2;
        }
        int playerState = player.getPlaybackState();
        if (internalState == 3 && playerState == 1) {
            // This is an internal state caused by a synchronous call to prepare.
            return 2;
        }
        return playerState;
    }

    /**
     * @see ExoPlayer#getSelectedTrack(int)
     */
    public int getSelectedTrackIndex(int type) {
        return player.getSelectedTrack(type);
    }

    /**
     * @see ExoPlayer#getPlayWhenReady()
     */
    public boolean getPlayWhenReady() {
        return player.getPlayWhenReady();
    }
}
