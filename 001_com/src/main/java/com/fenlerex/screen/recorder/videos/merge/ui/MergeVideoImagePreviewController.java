/*
 * Controls for previewing a MergeRender, with back and save buttons, a play/pause button, a seek
 * bar in milliseconds and current and total time labels. setPlayer sends the player's seek updates
 * to the bar and label, and its state updates to the button icon and to playState. The button
 * click reads playState to choose between pause and start. User drags on the bar seek the player.
 * setPlayer sets no starting position, so the bar keeps its value until the player reports a seek.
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

public class MergeVideoImagePreviewController extends FrameLayout
        implements SeekBar.OnSeekBarChangeListener {
    private ImageView backButton;
    private TextView saveButton;
    private TextView curTimeText;
    private TextView totalTimeText;
    private SeekBar seekBar;
    private ImageView playButton;
    private MergeRender player;
    private StringBuilder formatBuilder;
    /**
     * Appends into formatBuilder, which formatTime clears before each call, so each result holds
     * only that call's text.
     */
    private Formatter formatter;
    public Context context;

    private int playState;

    public MergeVideoImagePreviewController(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MergeVideoImagePreviewController(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        formatBuilder = new StringBuilder();
        formatter = new Formatter(formatBuilder, Locale.getDefault());
        setFitsSystemWindows(true);
        initViews();
    }

    private String formatTime(int position) {
        // We are handling milliseconds, but only show up to
        // the nearest tenth of a second.
        position /= 100;
        // Example: 599999 ms is 5999 tenths, so this digit is 9, then 59 s and 9 min, shown as
        // 09:59.9.
        int minuteDecile = position % 10;
        position /= 10;
        int seconds = position % 60;
        position /= 60;
        int minutes = position % 60;
        position /= 60;
        int hours = position;
        formatBuilder.setLength(0);
        // Hours appear only from one hour on; below that the text is minutes, seconds and the
        // tenth.
        return hours > 0 ?
                formatter.format("%d:%02d:%02d.%1d", hours, minutes, seconds, minuteDecile).toString() :
                formatter.format("%02d:%02d.%1d", minutes, seconds, minuteDecile).toString();
    }

    public void setPlayer(MergeRender player) {
        this.player = player;
        // Progress set here does not come from the user, so onProgressChanged returns without
        // seeking again.
        this.player.setSeekListener((position, duration) -> {
            curTimeText.setText(formatTime(position));
            seekBar.setProgress(position);
        });
        // Range in milliseconds, so progress equals a player position.
        seekBar.setMax((int) player.getTotalDuration());
        totalTimeText.setText(formatTime((int) player.getTotalDuration()));

        // play states: 2 playing, 1 paused, 0 idle
        this.player.setProgressListener(state -> {
            // Kept so the play button can choose between pause and start.
            playState = state;
            if (state == 2) {
                playButton.setImageResource(DrawableIds.durec_media_controller_pause_selector);
            } else if (state == 1) {
                playButton.setImageResource(DrawableIds.durec_media_controller_play_selector);
            } else if (state == 0) {
                playButton.setImageResource(DrawableIds.durec_media_controller_play_selector);
            }
        });
    }

    protected void initViews() {
        inflate(context, ResourceIds.durec_video_edit_preview_controller_layout, this);
        backButton = (ImageView) findViewById(ViewIds.media_controller_back);
        saveButton = (TextView) findViewById(ViewIds.media_controller_save);
        playButton = (ImageView) findViewById(ViewIds.media_controller_pause);
        // Playing pauses, while paused or idle starts; nothing happens without a player or for
        // other states.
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

        seekBar = (SeekBar) findViewById(ViewIds.media_controller_progress);
        seekBar.setOnSeekBarChangeListener(this);

        curTimeText = (TextView) findViewById(ViewIds.media_controller_cur_time);
        totalTimeText = (TextView) findViewById(ViewIds.media_controller_total_time);
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        if (!fromUser) {
            return;
        }
        // Seeks only inside the bar's range and only once a player is set.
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

    public void setOnBackClickListener(OnClickListener listener) {
        // Null is ignored and leaves the earlier listener in place.
        if (listener != null) {
            backButton.setOnClickListener(listener);
        }
    }

    public void setOnSaveClickListener(OnClickListener listener) {
        // Null is ignored here too.
        if (listener != null) {
            saveButton.setOnClickListener(listener);
        }
    }

}
