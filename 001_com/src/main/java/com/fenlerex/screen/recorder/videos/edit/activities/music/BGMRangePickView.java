/*
 * Lets the user pick a start and end range inside an audio file and preview it with a play button.
 * Setting a data source builds and prepares an AudioVolumePlayer, whose duration becomes the seek
 * bar maximum. RangeSeekBar cursor callbacks then drive the player: the left cursor sets the range
 * start, the right cursor sets the end, and the needle seeks. While audio plays, a poller keeps
 * moving the needle. Every text and needle update goes through applyRange, which hops to the main
 * thread. volumePlayer is null after a failed prepare or after detach, so each call on it is
 * null-guarded.
 */
package com.fenlerex.screen.recorder.videos.edit.activities.music;

import android.content.Context;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.Pair;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.fenlerex.screen.recorder.media.util.TaskPoller;
import com.fenlerex.screen.recorder.utils.SimpleDurationFormat;

import app.core.AudioVolumePlayer;
import app.core.DrawableIds;
import app.core.ResourceIds;
import app.core.StringIds;
import app.core.ToastUtils;
import app.core.ViewIds;

public class BGMRangePickView extends LinearLayout implements RangeSeekBar.OnCursorChangeListener {
    private TextView curPositionView;
    private TextView durationView;
    private RangeSeekBar rangeSeekBar;
    private ImageView playButton;
    private AudioVolumePlayer volumePlayer;
    private int durationMs;
    private String dataSource;
    /**
     * Formats millisecond values for the seek bar labels and for both time texts.
     */
    private SimpleDurationFormat durationFormat = new SimpleDurationFormat(SimpleDurationFormat.DurationUnit.MS);

    private TaskPoller ticker = new TaskPoller();

    public BGMRangePickView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BGMRangePickView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // initViews looks up children of this inflated layout, so the inflate must run first.
        inflate(context, ResourceIds.durec_video_edit_bgm_range_pick_view, this);
        initViews();
    }

    private void initViews() {
        curPositionView = (TextView) findViewById(ViewIds.cur_position);
        durationView = (TextView) findViewById(ViewIds.duration);
        rangeSeekBar = (RangeSeekBar) findViewById(ViewIds.range_seek);
        rangeSeekBar.addCursorListener(this);
        rangeSeekBar.setLabelFormat(durationFormat);

        playButton = (ImageView) findViewById(ViewIds.play_btn);
        playButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isPlaying()) {
                    pausePlayback();
                } else {
                    resumePlayback();
                }

                trackEvent("music_play");
            }
        });

        // Before any source is set, both times show zero and the needle sits at 0.
        updateRange(0, 0);
    }

    private void trackEvent(String actionName) {
    }

    private boolean isPlaying() {
        return volumePlayer != null && volumePlayer.isPlaying();
    }

    private void pausePlayback() {
        if (volumePlayer != null) {
            volumePlayer.pause();
            updatePlayIcon();
        }
    }

    private void reportError(String error) {
    }

    /**
     * Any previous player is released before a new one is built from dataSource. On success, a
     * 30000 ms file makes 30000 the seek bar max, and the needle resets to 0. On failure, the
     * player becomes null and durationMs becomes 0, so isPlaying stays false and the guarded calls
     * do nothing.
     */
    private void preparePlayer() {
        if (volumePlayer != null) {
            volumePlayer.release();
        }
        volumePlayer = new AudioVolumePlayer();
        volumePlayer.setDataSource(dataSource);
        if (volumePlayer.prepare()) {
            volumePlayer.setCompletionListener(playerCompletionListener);
            volumePlayer.setErrorListener(playerErrorListener);
            durationMs = volumePlayer.getDuration();
            rangeSeekBar.setMax(durationMs);
            updateRange(0, durationMs);
        } else {
            volumePlayer = null;
            durationMs = 0;
            ToastUtils.show(StringIds.durec_play_audio_error);
            updateRange(0, durationMs);
            reportError("error: AudioVolumePlayer preparePlayer error_" + dataSource);
        }
    }

    /**
     * Remembers whether audio was playing when a cursor was pressed, so that releasing the left
     * cursor can restart playback.
     */
    private boolean resumeAfterDrag = false;

    @Override
    public void onCursorPressed(RangeSeekBar rangeSeekBar, RangeSeekBar.Select cursor) {
        // This is read before pausing, because after pausePlayback isPlaying would already be
        // false.
        resumeAfterDrag = isPlaying();
        if (RangeSeekBar.Select.LEFT.equals(cursor)) {
            pausePlayback();
        }

        if (RangeSeekBar.Select.LEFT.equals(cursor) || RangeSeekBar.Select.RIGHT.equals(cursor)) {
            trackEvent("music_slider");
        }
    }

    @Override
    public void onCursorChanged(RangeSeekBar rangeSeekBar, RangeSeekBar.Select cursor, int value, boolean fromUser) {
        // Only needle moves made by the user seek the player. The time text is refreshed here only
        // while paused, since tickTask refreshes it during playback.
        if (fromUser && RangeSeekBar.Select.NEEDLE.equals(cursor)) {
            if (volumePlayer != null) {
                volumePlayer.seekTo(value);
            }
            if (!isPlaying()) {
                updateRange(value, durationMs);
            }
        }
    }

    @Override
    public void onCursorReleased(RangeSeekBar rangeSeekBar, RangeSeekBar.Select cursor) {
        // For example, releasing left at 5000 with right at 20000 passes 5000 and 20000 to
        // setRangeMs and moves the needle to 5000. Playback then resumes only if it was running
        // when the cursor was pressed.
        int leftValue = rangeSeekBar.getLeftCursorValue();
        int rightValue = rangeSeekBar.getRightCursorValue();
        if (RangeSeekBar.Select.LEFT.equals(cursor)) {
            if (volumePlayer != null) {
                volumePlayer.setRangeMs(leftValue, rightValue, true);
            }
            updateRange(leftValue, durationMs);

            if (resumeAfterDrag) {
                resumePlayback();
            }
        } else if (RangeSeekBar.Select.RIGHT.equals(cursor)) {
            int needleValue = rangeSeekBar.getNeedleCursorValue();
            if (volumePlayer != null) {
                volumePlayer.setEndMs(rightValue);
                // If the needle is at 25000 and right is dragged down to 20000, the player seeks
                // to 20000 so its position stays inside the range. If the needle is inside the
                // range and audio is playing, the position is left alone.
                if (needleValue >= rightValue) {
                    volumePlayer.seekTo(rightValue);
                } else if (!isPlaying()) {
                    volumePlayer.seekTo(needleValue);
                }
            }
            updateRange(needleValue, durationMs);
        }
    }

    /**
     * On the main looper the runnable runs at once. From any other thread it is posted to this
     * view's queue, so player callbacks can touch views.
     */
    private void runOnUiThread(@NonNull Runnable runnable) {
        if (!Looper.getMainLooper().equals(Looper.myLooper())) {
            post(runnable);
        } else {
            runnable.run();
        }
    }

    private void resumePlayback() {
        if (volumePlayer != null) {
            volumePlayer.start();
            updatePlayIcon();
            updateRange(volumePlayer.getPosition(), durationMs);
        }
    }

    /**
     * While playing, this refreshes the times and the needle through applyRange with updateNeedle
     * false. It reads the duration fresh from the player on each tick, and returns true once
     * playback is no longer running.
     */
    private TaskPoller.PollTask tickTask = new TaskPoller.PollTask(200, 200) {
        @Override
        public boolean onPoll(Object event) {
            if (isPlaying()) {
                int curPos = volumePlayer == null ? 0 : volumePlayer.getPosition();
                int duration = volumePlayer == null ? 0 : volumePlayer.getDuration();
                applyRange(curPos, duration, false);
            } else {
                return true;
            }
            return false;
        }
    };

    /**
     * At the end, the player pauses and rewinds to the left cursor, so the next play starts at the
     * range start rather than at the end.
     */
    private AudioVolumePlayer.CompletionListener playerCompletionListener = new AudioVolumePlayer.CompletionListener() {
        @Override
        public void onCompletion(AudioVolumePlayer player) {
            int leftValue = rangeSeekBar.getLeftCursorValue();
            player.pause();
            player.seekTo(leftValue);
            updatePlayIcon();
            updateRange(leftValue, durationMs);
        }
    };

    /**
     * The icon and the ticker are switched together on the main thread, so polling is scheduled
     * only while the pause icon shows.
     */
    private void updatePlayIcon() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (isPlaying()) {
                    playButton.setImageResource(DrawableIds.durec_bgm_pause_selector);
                    ticker.schedule(tickTask);
                } else {
                    playButton.setImageResource(DrawableIds.durec_bgm_play_selector);
                    ticker.cancel(tickTask);
                }
            }
        });
    }

    /**
     * Recovery runs on the main thread and rebuilds the player through preparePlayer.
     * preparePlayer then resets the needle to 0 and recomputes the duration, which overrides the
     * left-cursor update made just before it.
     */
    private AudioVolumePlayer.ErrorListener playerErrorListener = new AudioVolumePlayer.ErrorListener() {
        @Override
        public void onError(AudioVolumePlayer audioVolumePlayer, Exception e) {
            post(new Runnable() {
                @Override
                public void run() {
                    updatePlayIcon();
                    updateRange(rangeSeekBar.getLeftCursorValue(), durationMs);
                    ToastUtils.show(StringIds.durec_play_audio_error);
                    preparePlayer();
                    reportError("error:" + e.getMessage() + "_" + dataSource);
                }
            });
        }
    };

    /**
     * Both values are the cursor positions in milliseconds, left first.
     */
    public Pair<Integer, Integer> getRange() {
        return new Pair<>(rangeSeekBar.getLeftCursorValue(), rangeSeekBar.getRightCursorValue());
    }

    private void releasePlayer() {
        if (volumePlayer != null) {
            volumePlayer.release();
            volumePlayer = null;
        }
    }

    /**
     * The tick task is cancelled along with the release, so no poll runs against a released
     * player.
     */
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        releasePlayer();
        if (ticker != null) {
            ticker.cancel(tickTask);
        }
    }

    public void setAudioVolume(float volume) {
        if (volumePlayer != null) {
            volumePlayer.setVolume(volume);
        }
    }

    /**
     * Preparation runs right away in this call, so durationMs and the seek bar max are set before
     * it returns.
     */
    public void setDataSource(String data) {
        this.dataSource = data;
        preparePlayer();

        // Range will be updated after prepared.
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        // Disabling stops any preview, but enabling does not restart it.
        if (!enabled) {
            pausePlayback();
        }
        playButton.setEnabled(enabled);
        rangeSeekBar.setEnabled(enabled);

        // The two text colors mark the enabled and disabled states.
        curPositionView.setTextColor(enabled ? 0xFF585858 : 0xFFDDDDDD);
        durationView.setTextColor(enabled ? 0xFF585858 : 0xFFDDDDDD);
    }

    /**
     * A null range is ignored. Otherwise the cursors move to the given values, the needle goes to
     * the range start, and a player, if there is one, receives the same range.
     */
    public void setRange(Pair<Integer, Integer> range) {
        if (range == null) {
            return;
        }

        rangeSeekBar.setLeftCursorValue(range.first);
        rangeSeekBar.setRightCursorValue(range.second);
        rangeSeekBar.postInvalidate();
        updateRange(range.first, durationMs);
        if (volumePlayer != null) {
            volumePlayer.setRange(range, true);
        }
    }

    /**
     * This always moves the needle. Only tickTask calls applyRange directly, and it passes false.
     */
    private void updateRange(int curtPos, int duration) {
        applyRange(curtPos, duration, true);
    }

    /**
     * The parameters are final so the Runnable can capture them when it runs later on the main
     * thread.
     */
    private void applyRange(final int curtPos, final int duration, final boolean updateNeedle) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                curPositionView.setText(durationFormat.format(curtPos));
                durationView.setText(durationFormat.format(duration));
                rangeSeekBar.setNeedleValue(curtPos, updateNeedle);
                rangeSeekBar.invalidate();
            }
        });
    }
}
