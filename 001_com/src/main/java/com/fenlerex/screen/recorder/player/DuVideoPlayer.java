/*
 * Combines a DuVideoView and a MediaController taken from the inflated layout into one player
 * whose controls toggle on touch. Inner listeners attached in onFinishInflate act first, for
 * example setting the seek-bar maximum to the duration or hiding the controls on error, then
 * forward the event to the listener the caller registered. The inherited playState field marks
 * playing (2), finished (3) and a seek made after finishing (4). startPlayback, seekToPosition,
 * the completion listener, getCurrentPosition and isPlaying all read or write it. Methods that use
 * the video view or controller, except setPlayBtnVisibility, need onFinishInflate to have run
 * first.
 */
package com.fenlerex.screen.recorder.player;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.SeekBar;

import com.fenlerex.screen.recorder.media.util.VideoCodecUtils;
import com.fenlerex.screen.recorder.media.util.VideoSize;
import com.fenlerex.screen.recorder.player.controller.MediaController;
import com.fenlerex.screen.recorder.utils.RecorderLog;

import app.core.VideoFileInfo;
import app.core.ViewIds;

import java.io.File;
import java.io.IOException;
import java.util.Map;

public class DuVideoPlayer extends MediaControllerView {
    private DuVideoView videoView;
    private MediaController controller;

    private MediaPlayer.OnPreparedListener preparedListener;
    private MediaPlayer.OnCompletionListener completionListener;
    private MediaPlayer.OnInfoListener infoListener;
    private DuVideoView.OnVideoErrorListener errorListener;
    private String videoPath;

    private MediaPlayer.OnPreparedListener innerPreparedListener = new MediaPlayer.OnPreparedListener() {
        @Override
        public void onPrepared(MediaPlayer mp) {
            RecorderLog.logInfo("LocalVideoPlayer", "onPrepared");
            if (controller != null) {
                // The maximum equals the duration in milliseconds, so seek-bar progress values can
                // go straight to seekToPosition.
                controller.setMax(mp.getDuration());
            }
            show();

            if (preparedListener != null) {
                preparedListener.onPrepared(mp);
            }
        }
    };

    private MediaPlayer.OnInfoListener innerInfoListener = new MediaPlayer.OnInfoListener() {
        @Override
        public boolean onInfo(MediaPlayer mp, int what, int extra) {
            RecorderLog.logInfo("LocalVideoPlayer", "onInfo: what=" + what + " extra=" + extra);

            // Every info event shows the controls again; false is reported whatever the caller's
            // listener returns.
            show();
            if (infoListener != null) {
                infoListener.onInfo(mp, what, extra);
            }
            return false;
        }
    };

    private MediaPlayer.OnCompletionListener innerCompletionListener = new MediaPlayer.OnCompletionListener() {
        @Override
        public void onCompletion(MediaPlayer mp) {
            // State 3 makes getCurrentPosition report the full duration and makes the next
            // startPlayback rewind to 0.
            RecorderLog.logInfo("LocalVideoPlayer", "onCompletion");

            // 3: playback finished
            playState = 3;
            if (completionListener != null) {
                completionListener.onCompletion(mp);
            }
        }
    };

    private DuVideoView.OnVideoErrorListener innerErrorListener = new DuVideoView.OnVideoErrorListener() {
        @Override
        public boolean onError(MediaPlayer player, int what, int extra, String message) {
            RecorderLog.logInfo("LocalVideoPlayer", "onError");
            // Hides the controls on error; true is always returned, whatever the caller's listener
            // returns.
            hideIfVisible();
            if (errorListener != null) {
                errorListener.onError(player, what, extra, message);
            }

            return true;
        }
    };

    public DuVideoPlayer(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DuVideoPlayer(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Starts from VideoCodecUtils.extractMetadata for videoPath, which must return a mutable map.
     * It then adds a stored name, frame sizes, frame rate and a recording mode read from the
     * file's VideoFileInfo. An IOException while reading leaves the codec metadata as the whole
     * result. Only setVideoPath sets videoPath; setVideoURI does not.
     */
    private Map<String, String> getVideoMetaData() {
        Map<String, String> result = VideoCodecUtils.extractMetadata(videoPath);
        try {
            VideoFileInfo fileInfo = VideoFileInfo.readFromFile(new File(videoPath));
            if (fileInfo != null) {
                String oriBrokenFileName = fileInfo.getObfName();
                if (!TextUtils.isEmpty(oriBrokenFileName)) {
                    result.put("oriBrokenFileName", oriBrokenFileName);
                }
                VideoSize frameSize = fileInfo.getFrameSize();
                if (frameSize != null) {
                    result.put("firstRepairSize", frameSize.toString());
                }
                VideoSize lastSize = fileInfo.getLastSize();
                if (lastSize != null) {
                    result.put("lastRepairSize", lastSize.toString());
                }
                result.put("firstRepairFrameRate", "" + fileInfo.getFrameRate());
                // A getRecommend value of 0 or below reports advanced; any positive value reports
                // basic.
                result.put("recordMode", fileInfo.getRecommend() <= 0? "advanced" : "basic");
            }
        } catch (IOException e) {

        }
        return result;
    }

    /**
     * Tells the visibility listener about the change after the inherited fade; fadeIn does the
     * same with VISIBLE.
     */
    @Override
    protected void fadeOut() {
        super.fadeOut();
        if (visibilityListener != null) {
            visibilityListener.onControllerVisibilityChanged(View.INVISIBLE);
        }
    }

    @Override
    protected boolean isPlaying() {
        // 2: playing
        return videoView.isPlaying() && playState == 2;
    }

    @Override
    protected void updateProgress() {
        int position = getCurrentPosition();
        int duration = getDuration();
        int bufferPercentage = getBufferPercentage();
        controller.updateAll(position, duration, bufferPercentage);
    }

    protected int getBufferPercentage() {
        return videoView.getBufferPercentage();
    }

    /**
     * Once finished (3), reports the duration instead of the view's position so the bar shows
     * full. For example, a view at 59800 of 60000 ms reports 60000.
     */
    protected int getCurrentPosition() {
        int currentPosition = videoView.getCurrentPosition();
        if(playState == 3) {
            return getDuration();
        }
        return currentPosition;
    }

    protected int getDuration() {
        return videoView.getDuration();
    }

    @Override
    protected View getMediaController() {
        return controller;
    }

    @Override
    protected void fadeIn() {
        super.fadeIn();
        if (visibilityListener != null) {
            visibilityListener.onControllerVisibilityChanged(View.VISIBLE);
        }
    }

    @Override
    protected void updateButtons() {
        controller.setPlayState(isPlaying());
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Both ids must exist in the inflated layout. The inner listeners are attached here,
        // before any path or URI is set.
        videoView = (DuVideoView) findViewById(ViewIds.local_player_video_view);
        videoView.setOnPreparedListener(innerPreparedListener);
        videoView.setOnCompletionListener(innerCompletionListener);
        videoView.setOnInfoListener(innerInfoListener);
        videoView.setOnErrorListener(innerErrorListener);
        controller = (MediaController) findViewById(ViewIds.local_player_controller);

        controller.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Only user drags seek, so progress set by code does not feed back into seekTo.
                if (fromUser) {
                    seekToPosition(progress);
                    updateProgress();
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                // While dragging, the controls stay up, the inherited seeking flag is set and
                // message 2 is removed from the inherited handler.
                showWithTimeout(0);
                seeking = true;
                handler.removeMessages(2);
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                seeking = false;
                show();
            }
        });
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Only ACTION_DOWN toggles the controls; every event is still passed to the superclass.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            if (visible) {
                hideIfVisible();
            } else {
                show();
            }
        }

        return super.onTouchEvent(event);
    }

    /**
     * Leaves playState unchanged; if it is still 2, a later startPlayback resumes from the paused
     * position without rewinding.
     */
    protected void pausePlayback() {
        videoView.pause();
        showWithTimeout(0);
    }

    protected void seekToPosition(int position) {
        videoView.seekTo(position);
        // A seek after playback finished moves to the paused state (4).
        if(playState == 3) {
            playState = 4;
        }
    }

    protected void startPlayback() {
        // Starting from any state other than playing or a seek after finishing (4) first rewinds
        // to 0, so play after completion or pause restarts from the beginning.
        if(playState != 2 && playState != 4) {
            // Example: after completion (3) this seek changes the state to 4, and the assignment
            // below then sets 2. After a user seek once finished (4), playback continues from that
            // position.
            seekToPosition(0);
        }
        videoView.start();
        showWithTimeout(3000);
        playState = 2;
    }

    /**
     * This and the other controller-forwarding setters dereference controller directly; only
     * setPlayBtnVisibility checks it for null.
     */
    public void setOnBackClickListener(OnClickListener listener) {
        controller.setOnBackClickListener(listener);
    }

    public void setOnCompletionListener(MediaPlayer.OnCompletionListener onCompletionListener) {
        this.completionListener = onCompletionListener;
    }

    public void setOnCutClickListener(OnClickListener listener) {
        controller.setOnCutClickListener(listener);
    }

    public void setOnDeleteClickListener(OnClickListener listener) {
        controller.setOnDeleteClickListener(listener);
    }

    public void setOnErrorListener(DuVideoView.OnVideoErrorListener onErrorListener) {
        this.errorListener = onErrorListener;
    }

    public void setOnInfoListener(MediaPlayer.OnInfoListener onInfoListener) {
        this.infoListener = onInfoListener;
    }

    public void setOnPauseClickListener(OnClickListener listener) {
        controller.setOnPauseClickListener(listener);
    }

    public void setOnPreparedListener(MediaPlayer.OnPreparedListener onPreparedListener) {
        this.preparedListener = onPreparedListener;
    }

    public void setOnShareClickListener(OnClickListener listener) {
        controller.setOnShareClickListener(listener);
    }

    public void setPlayBtnVisibility(boolean visibility) {
        if (controller != null) {
            controller.setPlayBtnVisibility(visibility);
        }
    }

    public void setVideoPath(String path) {
        // Null or empty paths are ignored, which keeps the previous path and video.
        if (TextUtils.isEmpty(path)) {
            return;
        }

        videoPath = path;
        videoView.setVideoPath(path);
    }

    public void setVideoURI(Uri uri) {
        // A null URI is ignored, and a URI never updates videoPath.
        if (uri == null) {
            return;
        }

        videoView.setVideoURI(uri);
    }

    /**
     * Pauses and then stops the video view; playState is not reset.
     */
    public void release() {
        videoView.pause();
        videoView.stopPlayback();
    }
}
