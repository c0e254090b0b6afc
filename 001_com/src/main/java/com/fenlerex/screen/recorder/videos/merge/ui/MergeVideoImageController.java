/*
 * Playback bar for a MergeRender, with a play/pause button, a seek bar measured in milliseconds,
 * current and total time labels and a full-screen button. setPlayer links both directions. The
 * player's seek listener moves the bar and label, its state listener sets the button icon and the
 * state the button click reads, and user drags on the bar seek the player. Views are inflated in
 * the constructor, but the button and the bar do nothing until setPlayer supplies a player.
 */
package com.fenlerex.screen.recorder.videos.merge.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import app.core.DrawableIds;
import app.core.MergeRender;
import app.core.ResourceIds;
import app.core.ViewIds;

import java.util.Formatter;
import java.util.Locale;

public class MergeVideoImageController extends FrameLayout
        implements SeekBar.OnSeekBarChangeListener {

    private MergeRender player;
    private StringBuilder formatBuilder;
    /**
     * Writes into formatBuilder, which formatTime empties before each use, so each call yields
     * only its own text.
     */
    private Formatter formatter;

    private TextView curTimeText;
    private TextView totalTimeText;
    private SeekBar seekBar;
    private ImageView fullScreenButton;
    private int playState;
    private ImageView playButton;
    public Context context;


    public MergeVideoImageController(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MergeVideoImageController(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        formatBuilder = new StringBuilder();
        formatter = new Formatter(formatBuilder, Locale.getDefault());
        setFitsSystemWindows(true);
        initViews();
    }

    /**
     * Trace for 3725450 ms: 37254 tenths give digit 4, 3725 s give 5 s, 62 min give 2 min and 1 h,
     * shown as 1:02:05.4.
     */
    private String formatTime(int position) {
        position /= 100;
        int minuteDecile = position % 10;
        position /= 10;
        int seconds = position % 60;
        position /= 60;
        int minutes = position % 60;
        position /= 60;
        int hours = position;
        formatBuilder.setLength(0);
        return hours > 0 ?
                formatter.format("%d:%02d:%02d.%1d", hours, minutes, seconds, minuteDecile).toString() :
                formatter.format("%02d:%02d.%1d", minutes, seconds, minuteDecile).toString();
    }

    public void setPlayer(MergeRender player) {
        this.player = player;
        // Player updates set progress from code, so onProgressChanged sees fromUser false and does
        // not seek back.
        this.player.setSeekListener((position, duration) -> {
            curTimeText.setText(formatTime(position));
            seekBar.setProgress(position);
        });
        // The bar's range is the total length in milliseconds, so a progress value is a player
        // position directly.
        seekBar.setMax((int) player.getTotalDuration());
        totalTimeText.setText(formatTime((int) player.getTotalDuration()));

        // play states: 2 playing, 1 paused, 0 idle
        this.player.setProgressListener(state -> {
            playState = state;
            if (state == 2) {
                playButton.setImageResource(DrawableIds.durec_video_edit_controller_pause_selector);
            } else if (state == 1) {
                playButton.setImageResource(DrawableIds.durec_video_edit_controller_play_selector);
            } else if (state == 0) {
                playButton.setImageResource(DrawableIds.durec_video_edit_controller_play_selector);
            }
        });
        // Starts the bar and label at what the player has already played.
        setProgress((int) this.player.getPlayedDuration());
    }

    protected void initViews() {
        inflate(context, ResourceIds.durec_merge_video_and_image_controller, this);

        playButton = findViewById(ViewIds.merge_media_controller_play_btn);
        // Playing pauses, while paused or idle starts; other states or a missing player leave the
        // click with no effect.
        playButton.setOnClickListener(v -> {
            if (player != null) {
                if (playState == 2) {
                    player.pause();
                } else if (playState == 1) {
                    player.start();
                } else if (playState == 0) {
                    player.start();
                }
            }
        });

        curTimeText = findViewById(ViewIds.merge_media_controller_cur_time);
        totalTimeText = findViewById(ViewIds.merge_media_controller_total_time);
        seekBar = findViewById(ViewIds.merge_media_controller_progress);
        seekBar.setOnSeekBarChangeListener(this);
        fullScreenButton = findViewById(ViewIds.merge_media_controller_full_screen);
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Only user drags seek; code-driven changes stop here.
        if (!fromUser) {
            return;
        }
        if (progress >= 0 && progress <= this.seekBar.getMax() && player != null) {
            player.seekTo(progress);
            curTimeText.setText(formatTime(progress));
        }
    }


    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

    }

    public void setOnFullScreenClickListener(OnClickListener listener) {
        // A null listener keeps whatever listener was set before.
        if (listener != null) {
            fullScreenButton.setOnClickListener(listener);
        }
    }

    /**
     * Moves the bar and label without seeking the player.
     */
    public void setProgress(int progress) {
        seekBar.setProgress(progress);
        curTimeText.setText(formatTime(progress));
    }

}
