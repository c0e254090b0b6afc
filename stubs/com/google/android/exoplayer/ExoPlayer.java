package com.google.android.exoplayer;

import android.media.MediaPlayer;
import android.media.TimedText;
import android.os.Handler;
import android.os.Looper;
import android.view.Surface;

import com.google.android.exoplayer.upstream.BandwidthMeter;

import java.io.IOException;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for ExoPlayer 1.x's player (a media player host is not rebuilt): it hands the playing on
 * to Android's MediaPlayer. Renderer slots: 0 video, 1 audio, 2 text. States: 1 idle, 2 preparing,
 * 4 ready, 5 ended. An unknown duration is -1.
 */
public class ExoPlayer {

    /** Makes players. */
    public static final class Factory {
        private Factory() {
        }

        public static ExoPlayer newInstance(int rendererCount, int minBufferMs, int minRebufferMs) {
            return new ExoPlayer(rendererCount, minRebufferMs);
        }
    }

    /** Told of state changes and errors. */
    public interface Listener {
        void onPlayerError(ExoPlaybackException e);

        void onPlayerStateChanged(boolean playWhenReady, int playbackState, int reason);

        void onPlayWhenReadyCommitted();
    }

    private final Handler handler = new Handler(Looper.myLooper() != null ? Looper.myLooper() : Looper.getMainLooper());
    private final List<Listener> listeners = new CopyOnWriteArrayList<>();
    private final int[] selectedTracks;
    private final int minRebufferMs;
    private TrackRenderer[] renderers = new TrackRenderer[0];
    private MediaPlayer player;
    private boolean prepared;
    private boolean playWhenReady;
    private int state = 1;
    private int bufferedPercentage;
    private float speed = 1f;

    ExoPlayer(int rendererCount, int minRebufferMs) {
        this.selectedTracks = new int[rendererCount];
        this.minRebufferMs = minRebufferMs;
    }

    public void addListener(Listener listener) {
        listeners.add(listener);
    }

    /** Selects a track of a renderer; -1 turns the renderer off. */
    public void setSelectedTrack(int rendererIndex, int trackIndex) {
        selectedTracks[rendererIndex] = trackIndex;
    }

    public int getSelectedTrack(int rendererIndex) {
        return selectedTracks[rendererIndex];
    }

    /** Prepares the renderers' source on a new platform player. */
    public void prepare(TrackRenderer[] renderers) {
        this.renderers = Arrays.copyOf(renderers, renderers.length);
        releasePlayer();
        player = new MediaPlayer();
        player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                onPlayerPrepared();
            }
        });
        player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                setState(5);
            }
        });
        player.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                fail("Playback failed: " + what + "/" + extra);
                return true;
            }
        });
        player.setOnVideoSizeChangedListener(new MediaPlayer.OnVideoSizeChangedListener() {
            @Override
            public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
                MediaCodecVideoTrackRenderer video = videoRenderer();
                if (video != null && video.listener != null) {
                    video.listener.onVideoSizeChanged(width, height, 0, 1f);
                }
            }
        });
        player.setOnInfoListener(new MediaPlayer.OnInfoListener() {
            @Override
            public boolean onInfo(MediaPlayer mp, int what, int extra) {
                MediaCodecVideoTrackRenderer video = videoRenderer();
                if (what == MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START && video != null && video.listener != null) {
                    video.listener.onDrawnToSurface(video.surface);
                }
                return false;
            }
        });
        player.setOnBufferingUpdateListener(new MediaPlayer.OnBufferingUpdateListener() {
            @Override
            public void onBufferingUpdate(MediaPlayer mp, int percent) {
                bufferedPercentage = percent;
                for (Listener listener : listeners) {
                    if (listener instanceof BandwidthMeter.EventListener) {
                        ((BandwidthMeter.EventListener) listener).onBufferedPositionChanged(
                                getDuration() * percent / 100);
                    }
                }
            }
        });
        player.setOnTimedTextListener(new MediaPlayer.OnTimedTextListener() {
            @Override
            public void onTimedText(MediaPlayer mp, TimedText text) {
                if (renderers.length > 2 && selectedTracks[2] != -1 && renderers[2] != null) {
                    renderers[2].handleMessage(2, text == null ? null : text.getText());
                }
            }
        });
        MediaCodecVideoTrackRenderer video = videoRenderer();
        if (video != null && video.surface != null) {
            player.setSurface(video.surface);
        }
        if (renderers.length > 1 && renderers[1] instanceof MediaCodecAudioTrackRenderer) {
            player.setVolume(((MediaCodecAudioTrackRenderer) renderers[1]).volume,
                    ((MediaCodecAudioTrackRenderer) renderers[1]).volume);
        }
        try {
            source().setAsDataSourceOf(player);
        } catch (IOException | RuntimeException e) {
            // Told later on the caller's looper, as the platform player's own errors are.
            final String message = String.valueOf(e.getMessage());
            handler.post(new Runnable() {
                @Override
                public void run() {
                    fail(message);
                }
            });
            return;
        }
        setState(2);
        player.prepareAsync();
    }

    private FrameworkSampleSource source() throws IOException {
        for (TrackRenderer renderer : renderers) {
            if (renderer instanceof MediaCodecTrackRenderer) {
                return ((MediaCodecTrackRenderer) renderer).source;
            }
        }
        throw new IOException("No source to play");
    }

    private MediaCodecVideoTrackRenderer videoRenderer() {
        return renderers.length > 0 && renderers[0] instanceof MediaCodecVideoTrackRenderer
                ? (MediaCodecVideoTrackRenderer) renderers[0] : null;
    }

    private void onPlayerPrepared() {
        prepared = true;
        bufferedPercentage = 100;
        for (TrackRenderer renderer : renderers) {
            if (renderer instanceof MediaCodecTrackRenderer) {
                ((MediaCodecTrackRenderer) renderer).decoderInfo = new DecoderInfo("platform");
            }
        }
        if (renderers.length > 2 && selectedTracks[2] != -1) {
            MediaPlayer.TrackInfo[] tracks = player.getTrackInfo();
            for (int i = 0; tracks != null && i < tracks.length; i++) {
                if (tracks[i].getTrackType() == MediaPlayer.TrackInfo.MEDIA_TRACK_TYPE_TIMEDTEXT) {
                    player.selectTrack(i);
                    break;
                }
            }
        }
        setState(4);
        if (playWhenReady) {
            startPlayer();
        }
    }

    private void startPlayer() {
        player.start();
        if (speed != 1f) {
            player.setPlaybackParams(player.getPlaybackParams().setSpeed(speed));
        }
    }

    private void fail(String message) {
        prepared = false;
        setState(1);
        ExoPlaybackException error = new ExoPlaybackException(message);
        for (Listener listener : listeners) {
            listener.onPlayerError(error);
        }
    }

    private void setState(int newState) {
        state = newState;
        for (Listener listener : listeners) {
            listener.onPlayerStateChanged(playWhenReady, state, 0);
        }
    }

    /** Sends a message to a renderer and waits until it is handled. */
    public void blockingSendMessage(TrackRenderer renderer, int messageType, Object message) {
        sendMessage(renderer, messageType, message);
    }

    /** Sends a message to a renderer: 1 is the surface of the video renderer, the volume of the audio one. */
    public void sendMessage(TrackRenderer renderer, int messageType, Object message) {
        if (renderer instanceof MediaCodecVideoTrackRenderer && messageType == 1) {
            ((MediaCodecVideoTrackRenderer) renderer).surface = (Surface) message;
            if (player != null && renderer == videoRenderer()) {
                player.setSurface((Surface) message);
            }
        } else if (renderer instanceof MediaCodecAudioTrackRenderer && messageType == 1) {
            ((MediaCodecAudioTrackRenderer) renderer).volume = (Float) message;
            if (player != null) {
                player.setVolume((Float) message, (Float) message);
            }
        }
        renderer.handleMessage(messageType, message);
    }

    public boolean getPlayWhenReady() {
        return playWhenReady;
    }

    public void setPlayWhenReady(boolean playWhenReady) {
        if (this.playWhenReady == playWhenReady) {
            return;
        }
        this.playWhenReady = playWhenReady;
        if (prepared && state == 4) {
            if (playWhenReady) {
                startPlayer();
            } else {
                player.pause();
            }
        }
        setState(state);
        for (Listener listener : listeners) {
            listener.onPlayWhenReadyCommitted();
        }
    }

    public void seekTo(long positionMs, boolean startPlaybackIfAtEnd) {
        if (!prepared) {
            return;
        }
        player.seekTo((int) positionMs);
        if (state == 5 && startPlaybackIfAtEnd) {
            setState(4);
            if (playWhenReady) {
                startPlayer();
            }
        }
    }

    public void setPlaybackSpeed(float speed) {
        this.speed = speed;
        if (prepared && player.isPlaying()) {
            player.setPlaybackParams(player.getPlaybackParams().setSpeed(speed));
        }
    }

    /** Detaches the output surface from the platform player. */
    public void clearSurface() {
        if (player != null) {
            player.setSurface(null);
        }
    }

    public void stop() {
        releasePlayer();
        setState(1);
    }

    public void release() {
        releasePlayer();
        listeners.clear();
    }

    private void releasePlayer() {
        if (player != null) {
            player.release();
            player = null;
        }
        prepared = false;
        state = 1;
    }

    public long getDuration() {
        if (!prepared) {
            return -1L;
        }
        int duration = player.getDuration();
        return duration < 0 ? -1L : duration;
    }

    public long getCurrentPosition() {
        if (!prepared) {
            return 0;
        }
        return state == 5 ? getDuration() : player.getCurrentPosition();
    }

    public int getBufferedPercentage() {
        return bufferedPercentage;
    }

    /** The buffered time, in ms, that counts as enough to play on. */
    public int getMinRebufferMs() {
        return minRebufferMs;
    }

    public int getPlaybackState() {
        return state;
    }
}
