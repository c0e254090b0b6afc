package com.fenlerex.screen.recorder.player.exo;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.RectF;
import android.opengl.GLSurfaceView;
import android.util.AttributeSet;
import android.view.Surface;

import com.fenlerex.screen.recorder.media.util.ScaleTypeUtil;

/**
 * The editor's video view: an {@link ExoMediaPlayer} decodes into a surface texture that
 * {@link GLVideoRenderer} draws, cropped and turned, on this GL surface. Listeners set here stay
 * through {@link #setVideoPath} and {@link #reload}, which make a new player.
 */
public class DuExoGLVideoView extends GLSurfaceView {

    /** Told the size of this view when it changes. */
    public interface OnVideoViewSizeChangedListener {
        void onSizeChanged(int width, int height);
    }

    private final GLVideoRenderer renderer;
    private ExoMediaPlayer player;
    private Surface surface;
    private String path;
    private boolean prepared;
    private int videoWidth;
    private int videoHeight;
    private RectF videoRect;
    private boolean relativeRect;
    private int rotation;

    private ExoMediaPlayer.PreparedListener preparedListener;
    private ExoMediaPlayer.CompletionListener completionListener;
    private ExoMediaPlayer.VideoSizeListener videoSizeListener;
    private ExoMediaPlayer.ErrorListener errorListener;
    private ExoMediaPlayer.StateChangeListener stateListener;
    private ExoMediaPlayer.RenderListener renderListener;
    private OnVideoViewSizeChangedListener viewSizeListener;

    public DuExoGLVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        renderer = new GLVideoRenderer(new GLVideoRenderer.RendererListener() {
            @Override
            public void onSurfaceReady(final Surface newSurface) {
                post(new Runnable() {
                    @Override
                    public void run() {
                        surface = newSurface;
                        if (player != null) {
                            player.setSurface(newSurface);
                        }
                    }
                });
            }

            @Override
            public void onFrameReady() {
                requestRender();
            }
        });
        setEGLContextClientVersion(2);
        setRenderer(renderer);
        setRenderMode(RENDERMODE_WHEN_DIRTY);
    }

    public void setVideoPath(String path) {
        this.path = path;
        openVideo();
    }

    public String getPath() {
        return path;
    }

    /** Opens the same video again on a new player. */
    public void reload() {
        openVideo();
    }

    private void openVideo() {
        releasePlayer();
        if (path == null) {
            return;
        }
        final ExoMediaPlayer newPlayer = new ExoMediaPlayer(getContext());
        player = newPlayer;
        newPlayer.setPreparedListener(new ExoMediaPlayer.PreparedListener() {
            @Override
            public void onPrepared(ExoMediaPlayer mp) {
                prepared = true;
                if (preparedListener != null) {
                    preparedListener.onPrepared(mp);
                }
            }
        });
        newPlayer.setCompletionListener(new ExoMediaPlayer.CompletionListener() {
            @Override
            public void onCompletion(ExoMediaPlayer mp) {
                if (completionListener != null) {
                    completionListener.onCompletion(mp);
                }
            }
        });
        newPlayer.setVideoSizeListener(new ExoMediaPlayer.VideoSizeListener() {
            @Override
            public void onVideoSizeChanged(ExoMediaPlayer mp, int width, int height, int unappliedRotationDegrees, float pixelWidthHeightRatio) {
                videoWidth = width;
                videoHeight = height;
                queueEvent(new Runnable() {
                    @Override
                    public void run() {
                        renderer.setVideoSize(videoWidth, videoHeight);
                    }
                });
                applyVideoRect();
                requestLayout();
                if (videoSizeListener != null) {
                    videoSizeListener.onVideoSizeChanged(mp, width, height, unappliedRotationDegrees, pixelWidthHeightRatio);
                }
            }
        });
        newPlayer.setErrorListener(new ExoMediaPlayer.ErrorListener() {
            @Override
            public boolean onError(ExoMediaPlayer mp, Exception e) {
                prepared = false;
                return errorListener != null && errorListener.onError(mp, e);
            }
        });
        newPlayer.setStateChangeListener(new ExoMediaPlayer.StateChangeListener() {
            @Override
            public void onStateChanged(boolean playWhenReady, int playbackState, int reason) {
                if (stateListener != null) {
                    stateListener.onStateChanged(playWhenReady, playbackState, reason);
                }
            }
        });
        newPlayer.setRenderListener(new ExoMediaPlayer.RenderListener() {
            @Override
            public void onRenderedFirstFrame() {
                if (renderListener != null) {
                    renderListener.onRenderedFirstFrame();
                }
            }
        });
        if (surface != null) {
            newPlayer.setSurface(surface);
        }
        newPlayer.setDataSource(path, -1, null);
        // stop() has the media source build the renderers again: that prepares the new source.
        newPlayer.stop();
    }

    private void releasePlayer() {
        if (player != null) {
            player.release();
            player = null;
        }
        prepared = false;
    }

    /** Prepared and not failed: the player can seek and play. */
    public boolean isInPlaybackState() {
        return player != null && prepared;
    }

    public void start() {
        if (player != null) {
            player.setPlayWhenReady(true);
        }
    }

    public void startAtPosition(long positionMs) {
        seekTo((int) positionMs);
        start();
    }

    public void pause() {
        if (player != null) {
            player.setPlayWhenReady(false);
        }
    }

    public boolean isPlaying() {
        return isInPlaybackState() && player.getPlayWhenReady() && player.getPlaybackState() == 4;
    }

    public void seekTo(int positionMs) {
        if (player != null) {
            player.seekTo(positionMs);
        }
    }

    public int getCurrentPosition() {
        return isInPlaybackState() ? (int) player.getCurrentPosition() : 0;
    }

    public int getDuration() {
        return isInPlaybackState() ? (int) player.getDuration() : -1;
    }

    public int getBufferPercentage() {
        return player != null ? player.getBufferedPercentage() : 0;
    }

    public void setVolume(float volume) {
        if (player != null) {
            player.setVolume(volume);
        }
    }

    public void setPlaybackSpeed(float speed) {
        if (player != null) {
            player.setPlaybackSpeed(speed);
        }
    }

    /**
     * Shows only this part of the frame; relative tells that the rect is in fractions of the frame
     * rather than in video pixels. Null shows the whole frame.
     */
    public void setVideoRect(RectF rect, boolean relative) {
        this.videoRect = rect == null ? null : new RectF(rect);
        this.relativeRect = relative;
        applyVideoRect();
        requestLayout();
    }

    private void applyVideoRect() {
        final RectF region;
        if (videoRect == null) {
            region = null;
        } else if (relativeRect) {
            if (videoWidth <= 0 || videoHeight <= 0) {
                return;
            }
            region = new RectF(videoRect.left * videoWidth, videoRect.top * videoHeight,
                    videoRect.right * videoWidth, videoRect.bottom * videoHeight);
        } else {
            region = videoRect;
        }
        queueEvent(new Runnable() {
            @Override
            public void run() {
                renderer.setCropRegion(region);
            }
        });
    }

    /** Turns the shown video by a quarter-turn angle (0, 90, 180 or 270). */
    public void setVideoRotation(final int degrees) {
        rotation = degrees;
        requestLayout();
        queueEvent(new Runnable() {
            @Override
            public void run() {
                renderer.setRotation(degrees);
            }
        });
    }

    /**
     * Where the frame is shown in this view: the video (or its shown part) fitted into the view,
     * mirrored left to right for a front-camera recording.
     */
    public RectF applyRotation(int timeMs, boolean isFrontCamera) {
        int width = videoWidth;
        int height = videoHeight;
        if (videoRect != null && width > 0 && height > 0) {
            width = (int) (relativeRect ? videoRect.width() * videoWidth : videoRect.width());
            height = (int) (relativeRect ? videoRect.height() * videoHeight : videoRect.height());
        }
        if (width <= 0 || height <= 0 || getWidth() <= 0 || getHeight() <= 0) {
            return new RectF(0, 0, getWidth(), getHeight());
        }
        boolean turned = (rotation / 90) % 2 != 0;
        Rect shown = ScaleTypeUtil.computeScaledRect(getWidth(), getHeight(),
                turned ? height : width, turned ? width : height,
                ScaleTypeUtil.ScaleType.FIT_CENTER);
        RectF result = new RectF(shown);
        if (isFrontCamera) {
            result.set(getWidth() - shown.right, shown.top, getWidth() - shown.left, shown.bottom);
        }
        return result;
    }

    public void release() {
        releasePlayer();
        queueEvent(new Runnable() {
            @Override
            public void run() {
                renderer.release();
            }
        });
    }

    /**
     * Fits itself, centred in the room its parent gives, to the shape of what it shows (the turned
     * frame, or the part setVideoRect picks, turned the same): the renderer stretches that over the
     * whole view.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int width = videoWidth;
        int height = videoHeight;
        if (videoRect != null && width > 0 && height > 0) {
            width = Math.round(relativeRect ? videoRect.width() * videoWidth : videoRect.width());
            height = Math.round(relativeRect ? videoRect.height() * videoHeight : videoRect.height());
        }
        boolean turned = (rotation / 90) % 2 != 0;
        if (width > 0 && height > 0 && getMeasuredWidth() > 0 && getMeasuredHeight() > 0) {
            Rect fitted = ScaleTypeUtil.computeScaledRect(getMeasuredWidth(), getMeasuredHeight(),
                    turned ? height : width, turned ? width : height, ScaleTypeUtil.ScaleType.FIT_CENTER);
            setMeasuredDimension(fitted.width(), fitted.height());
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (viewSizeListener != null) {
            viewSizeListener.onSizeChanged(w, h);
        }
    }

    public void setOnPreparedListener(ExoMediaPlayer.PreparedListener listener) {
        preparedListener = listener;
    }

    public void setOnCompletionListener(ExoMediaPlayer.CompletionListener listener) {
        completionListener = listener;
    }

    public void setOnVideoSizeChangedListener(ExoMediaPlayer.VideoSizeListener listener) {
        videoSizeListener = listener;
    }

    public void setOnVideoViewSizeChangedListener(OnVideoViewSizeChangedListener listener) {
        viewSizeListener = listener;
    }

    public void setOnErrorListener(ExoMediaPlayer.ErrorListener listener) {
        errorListener = listener;
    }

    public void setOnStateChangedListener(ExoMediaPlayer.StateChangeListener listener) {
        stateListener = listener;
    }

    public void setOnRenderedToSurfaceListener(ExoMediaPlayer.RenderListener listener) {
        renderListener = listener;
    }
}
