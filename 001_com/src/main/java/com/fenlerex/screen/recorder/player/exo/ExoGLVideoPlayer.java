/*
 * Wraps a GL video view and a media controller into one player widget: the constructor inflates
 * the layout, finds both children and registers internal listeners on them. Each internal listener
 * does its own bookkeeping first, such as the seek bar range, controller visibility or completion
 * state. It then forwards the event to the listener given through the matching public setter, and
 * each of those is null-checked on use. Seek bar drags seek the video and refresh the controller
 * at once. playState (3 on completion, 2 on start, 4 after seeking from completion) decides
 * whether progress shows the real position or the full duration.
 */
package com.fenlerex.screen.recorder.player.exo;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.SeekBar;

import com.fenlerex.screen.recorder.player.controller.ExoGLMediaController;
import com.fenlerex.screen.recorder.player.MediaControllerView;

import app.core.ViewIds;
import app.core.ResourceIds;

public class ExoGLVideoPlayer extends MediaControllerView {

    private DuExoGLVideoView videoView;
    private ExoGLMediaController controller;

    protected ExoMediaPlayer.PreparedListener preparedListener;
    protected ExoMediaPlayer.CompletionListener completionListener;
    protected ExoMediaPlayer.VideoSizeListener videoSizeListener;
    protected DuExoGLVideoView.OnVideoViewSizeChangedListener viewSizeListener;
    protected ExoMediaPlayer.ErrorListener errorListener;
    protected OnClickListener playClickListener;


    /**
     * Sizes the seek bar to the media duration, cast to int, and shows the controller before the
     * caller's listener runs; ExoMediaPlayer.getDuration gives 0 for an unknown duration, so the
     * bar then has a zero range.
     */
    private ExoMediaPlayer.PreparedListener internalPreparedListener = new ExoMediaPlayer.PreparedListener() {
        @Override
        public void onPrepared(ExoMediaPlayer mp) {
            if (controller != null) {
                controller.setMax((int) mp.getDuration());
                controller.setVisibility(View.VISIBLE);
            }
            showWithTimeout(0);
            if (preparedListener != null) {
                preparedListener.onPrepared(mp);
            }
        }
    };

    /**
     * Completion is recorded before forwarding, so getCurrentPosition reports the full duration
     * until start or a seek changes playState.
     */
    private ExoMediaPlayer.CompletionListener internalCompletionListener = new ExoMediaPlayer.CompletionListener() {
        @Override
        public void onCompletion(ExoMediaPlayer mp) {
            // 3: playback completed
            playState = 3;
            if (completionListener != null) {
                completionListener.onCompletion(mp);
            }
        }
    };

    private ExoMediaPlayer.VideoSizeListener internalVideoSizeListener = new ExoMediaPlayer.VideoSizeListener() {
        @Override
        public void onVideoSizeChanged(ExoMediaPlayer player, int width, int height, int unappliedRotationDegrees, float pixelWidthHeightRatio) {
            if (videoSizeListener != null) {
                videoSizeListener.onVideoSizeChanged(player,width,height,unappliedRotationDegrees,pixelWidthHeightRatio);
            }
        }
    };

    private DuExoGLVideoView.OnVideoViewSizeChangedListener internalViewSizeListener = new DuExoGLVideoView.OnVideoViewSizeChangedListener() {
        @Override
        public void onSizeChanged(int width, int height) {
           if (viewSizeListener != null) {
               viewSizeListener.onSizeChanged(width,height);
           }
        }
    };

    /**
     * With no external error listener the error is reported as unhandled (false); otherwise that
     * listener's answer is returned.
     */
    private ExoMediaPlayer.ErrorListener internalErrorListener = new ExoMediaPlayer.ErrorListener() {
        @Override
        public boolean onError(ExoMediaPlayer mp, Exception e) {
            return errorListener != null && errorListener.onError(mp, e);
        }
    };

    private SeekBar.OnSeekBarChangeListener seekBarListener;

    public ExoGLVideoPlayer(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }


    private void initView() {
        inflate(getContext(), ResourceIds.durec_exo_gl_player, this);
        videoView = (DuExoGLVideoView) findViewById(ViewIds.local_player_video_view);
        videoView.setOnPreparedListener(internalPreparedListener);
        videoView.setOnCompletionListener(internalCompletionListener);
        videoView.setOnVideoSizeChangedListener(internalVideoSizeListener);
        videoView.setOnVideoViewSizeChangedListener(internalViewSizeListener);
        videoView.setOnErrorListener(internalErrorListener);

        controller = (ExoGLMediaController) findViewById(ViewIds.local_player_controller);
        controller.setOnPauseClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Play/pause taps are dropped while the controller's fade animation runs or when
                // no animator exists.
                if (fadeAnimator == null || fadeAnimator.isRunning()) {
                    return;
                }
                if (playClickListener != null) {
                    playClickListener.onClick(v);
                }
            }
        });

        controller.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Only user drags seek; progress set from code arrives with fromUser false and is
                // just passed on, so refreshes never trigger a seek.
                if (fromUser) {
                    seekToPosition(progress);//快速定位到指定的位置。
                }

                if (seekBarListener != null) {
                    seekBarListener.onProgressChanged(seekBar, progress, fromUser);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                showWithTimeout(0);
                seeking = true;
                handler.removeMessages(2);

                if (seekBarListener != null) {
                    seekBarListener.onStartTrackingTouch(seekBar);
                }
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                seeking = false;
                // A playing video gets a 3000 timeout and a paused one 0, the value the prepare
                // and pause paths also use.
                showWithTimeout(isPlaying() ? 3000 : 0);

                if (seekBarListener != null) {
                    seekBarListener.onStopTrackingTouch(seekBar);
                }
            }
        });

    }

    @Override
    public boolean isPlaying() {
        return videoView.isPlaying();
    }

    @Override
    protected int getUpdatePlayTime() {
        return 20;
    }

    @Override
    protected void updateProgress() {
        // Reads position, duration and buffer percentage from the view in one pass so the
        // controller updates them together.
        int position = getCurrentPosition();
        int duration = getDuration();
        int percent = videoView.getBufferPercentage();
        controller.updateAll(position, duration, percent);

    }

    public int getCurrentPosition() {
        int currentPosition = videoView.getCurrentPosition();
        // After completion the duration is returned in place of the view's position, e.g. 10000 of
        // 10000, so the bar ends exactly full.
        return playState == 3 ? getDuration() : currentPosition;
    }

    public int getDuration() {
        return videoView.getDuration();
    }

    @Override
    protected View getMediaController() {
        return controller;
    }

    @Override
    public void updateButtons() {
        controller.setPlayState(isPlaying());
    }

    public void setOnCompletionListener(ExoMediaPlayer.CompletionListener completionListener) {
        this.completionListener = completionListener;
    }

    public void setOnErrorLietener(ExoMediaPlayer.ErrorListener errorLietener) {
        this.errorListener = errorLietener;
    }

    public void setOnPlayBtnClickListener(OnClickListener clickListener) {
        this.playClickListener = clickListener;
    }

    public void setOnPreparedListener(ExoMediaPlayer.PreparedListener preparedListener) {
        this.preparedListener = preparedListener;
    }

    public void setOnSeekBarChangeListener(SeekBar.OnSeekBarChangeListener listener) {
        this.seekBarListener = listener;
    }

    public void setOnVideoSizeChangedListener(ExoMediaPlayer.VideoSizeListener videoSizeListener) {
        this.videoSizeListener = videoSizeListener;
    }

    public void setOnVideoViewSizeChangedListener(DuExoGLVideoView.OnVideoViewSizeChangedListener viewSizeChangedListener) {
        this.viewSizeListener = viewSizeChangedListener;
    }

    public void setVideoPath(String videoPath) {
        // A null or empty path is ignored and the current video stays loaded.
        if (TextUtils.isEmpty(videoPath)) {
            return;
        }
        videoView.setVideoPath(videoPath);
    }

    public void pause() {
        videoView.pause();
        showWithTimeout(0);
    }

    public void release() {
        videoView.reload();
        videoView.pause();
    }

    public void seekToPosition(int pos) {
        videoView.seekTo(pos);
        // Seeking from a completed state moves playState from 3 to 4 so getCurrentPosition uses
        // the view's real position again; updateProgress then refreshes the bar without waiting
        // for the periodic update.
        if (playState == 3) {
            playState = 4;
        }
        updateProgress();
    }

    public void start() {
        // Leaving state 3 here stops the position from being pinned to the duration once playback
        // restarts.
        playState = 2;
        videoView.start();
        show();
    }

    public void stop() {
        handler.removeMessages(2);
        videoView.pause();
        videoView.release();
    }

    public ExoGLVideoPlayer(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // initView runs right after the superclass constructor, so the children and listeners
        // exist before any setter or playback call.
        initView();
    }
}
