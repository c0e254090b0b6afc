package com.pelvorix.android.ui.view;

import android.content.Context;
import android.media.MediaPlayer;
import android.media.PlaybackParams;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.MediaController;

import com.pelvorix.android.pop.esclasses.MediaControllerBase;

/**
 * Video surface that plays one path at a time through a MediaPlayer (or the player the subclass's
 * PlayerWrapper makes), keeps the video's aspect ratio (or fills the view when zoomed), and tells
 * its controller the play states: 2 prepared, 3 playing, 4 paused, 5 completed.
 */
public abstract class VideoPlayerControl extends SurfaceView implements MediaController.MediaPlayerControl {

    /** Makes the player a subclass plays through instead of the platform MediaPlayer. */
    public interface PlayerWrapper {
        MediaPlayer createPlayer();
    }

    public interface CompletionListener {
        void onCompletion();
    }

    public interface ErrorListener {
        void onError(int what);
    }

    private MediaPlayer player;
    private MediaControllerBase controller;
    private CompletionListener completionListener;
    private ErrorListener errorListener;
    private SurfaceHolder holder;
    private boolean prepared;
    private boolean startWhenPrepared;
    private int seekWhenPrepared;
    private float speed = 1.0f;
    private int videoWidth;
    private int videoHeight;
    private boolean fillView;

    public VideoPlayerControl(Context context, AttributeSet attrs) {
        super(context, attrs);
        getHolder().addCallback(new SurfaceHolder.Callback() {
            @Override
            public void surfaceCreated(SurfaceHolder surfaceHolder) {
                holder = surfaceHolder;
                if (player != null) {
                    player.setDisplay(holder);
                }
            }

            @Override
            public void surfaceChanged(SurfaceHolder surfaceHolder, int format, int width, int height) {
            }

            @Override
            public void surfaceDestroyed(SurfaceHolder surfaceHolder) {
                holder = null;
                if (player != null) {
                    player.setDisplay(null);
                }
            }
        });
    }

    /**
     * The player to use; null plays through the platform MediaPlayer.
     */
    protected abstract PlayerWrapper getPlayerWrapper();

    public void setMediaController(MediaControllerBase controller) {
        this.controller = controller;
        controller.setMediaPlayer(this);
    }

    public void setCompletionListener(CompletionListener listener) {
        completionListener = listener;
    }

    public void setErrorListener(ErrorListener listener) {
        errorListener = listener;
    }

    /**
     * Opens a file path or a uri (http, content) and prepares it; a start or seek asked for before
     * it is prepared runs once it is.
     */
    public void setVideoPath(String path) {
        releasePlayer();
        PlayerWrapper wrapper = getPlayerWrapper();
        player = wrapper != null ? wrapper.createPlayer() : new MediaPlayer();
        player.setOnPreparedListener(mp -> {
            prepared = true;
            videoWidth = mp.getVideoWidth();
            videoHeight = mp.getVideoHeight();
            requestLayout();
            setState(2);
            if (seekWhenPrepared != 0) {
                mp.seekTo(seekWhenPrepared);
                seekWhenPrepared = 0;
            }
            if (startWhenPrepared) {
                start();
            }
        });
        player.setOnVideoSizeChangedListener((mp, width, height) -> {
            videoWidth = width;
            videoHeight = height;
            requestLayout();
        });
        player.setOnCompletionListener(mp -> {
            startWhenPrepared = false;
            setState(5);
            if (completionListener != null) {
                completionListener.onCompletion();
            }
        });
        player.setOnErrorListener((mp, what, extra) -> {
            prepared = false;
            startWhenPrepared = false;
            if (errorListener != null) {
                errorListener.onError(what);
            }
            return true;
        });
        try {
            if (path.startsWith("/")) {
                player.setDataSource(path);
            } else {
                player.setDataSource(getContext(), Uri.parse(path));
            }
            if (holder != null) {
                player.setDisplay(holder);
            }
            player.setScreenOnWhilePlaying(true);
            player.prepareAsync();
        } catch (Exception e) {
            e.printStackTrace();
            if (errorListener != null) {
                errorListener.onError(MediaPlayer.MEDIA_ERROR_UNKNOWN);
            }
        }
    }

    public void releasePlayer() {
        if (player != null) {
            player.release();
            player = null;
        }
        prepared = false;
        startWhenPrepared = false;
        seekWhenPrepared = 0;
    }

    public void stopPlayer() {
        if (player != null && prepared) {
            player.stop();
        }
        releasePlayer();
        setState(4);
    }

    /**
     * Rates below or at 0 are ignored; the rate stays for the next start and the next file opened.
     */
    public void setSpeed(float speed) {
        if (speed <= 0) {
            return;
        }
        this.speed = speed;
        if (isPlaying()) {
            applySpeed();
        }
    }

    private void applySpeed() {
        try {
            // Setting a rate starts a paused player, so it is set only while playing.
            player.setPlaybackParams(new PlaybackParams().setSpeed(speed));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public float getSpeed() {
        return speed;
    }

    /**
     * True fills the whole view (cropping the picture); false fits the picture in, keeping its
     * aspect ratio.
     */
    public void setFillView(boolean fill) {
        fillView = fill;
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = getDefaultSize(videoWidth, widthMeasureSpec);
        int height = getDefaultSize(videoHeight, heightMeasureSpec);
        if (!fillView && videoWidth > 0 && videoHeight > 0) {
            // Shrinks the side that is too long for the video's ratio.
            if (videoWidth * height > width * videoHeight) {
                height = width * videoHeight / videoWidth;
            } else if (videoWidth * height < width * videoHeight) {
                width = height * videoWidth / videoHeight;
            }
        }
        setMeasuredDimension(width, height);
    }

    private void setState(int state) {
        if (controller != null) {
            controller.setPlayState(state);
        }
    }

    @Override
    public void start() {
        if (prepared) {
            player.start();
            if (speed != 1.0f) {
                applySpeed();
            }
            setState(3);
        }
        startWhenPrepared = true;
    }

    @Override
    public void pause() {
        if (prepared && player.isPlaying()) {
            player.pause();
            setState(4);
        }
        startWhenPrepared = false;
    }

    @Override
    public int getDuration() {
        return prepared ? player.getDuration() : -1;
    }

    @Override
    public int getCurrentPosition() {
        return prepared ? player.getCurrentPosition() : 0;
    }

    @Override
    public void seekTo(int pos) {
        if (prepared) {
            player.seekTo(pos);
        } else {
            seekWhenPrepared = pos;
        }
    }

    @Override
    public boolean isPlaying() {
        return prepared && player.isPlaying();
    }

    @Override
    public int getBufferPercentage() {
        return 0;
    }

    @Override
    public boolean canPause() {
        return true;
    }

    @Override
    public boolean canSeekBackward() {
        return true;
    }

    @Override
    public boolean canSeekForward() {
        return true;
    }

    @Override
    public int getAudioSessionId() {
        return player != null ? player.getAudioSessionId() : 0;
    }
}
