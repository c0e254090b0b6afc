/*
 * List row for an on-device audio track. bind stores the track with its row position and group
 * index, shows the name, and sets the play and loading views from the track's playback state.
 * Whole-row taps are replayed as play-button clicks. The holder handles play and add taps itself
 * and passes them to an AudioClickListener with the online flag false. Play taps are throttled to
 * one per 300 ms, shared across every row of this type.
 */
package com.fenlerex.screen.recorder.picture.picker.adapter.holder;

import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.fenlerex.screen.recorder.picture.picker.data.AudioInfo;
import com.fenlerex.screen.recorder.utils.RecorderLog;

import app.core.DrawableIds;
import app.core.ViewIds;

public class LocalMusicViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
    private TextView nameView;
    private ImageView playButton;
    private ImageView addButton;
    private ProgressBar playLoading;

    private AudioClickListener listener;
    private int itemPosition;
    private int groupIndex;
    private AudioInfo audioInfo;

    /**
     * Static, so the 300 ms throttle applies across all local rows rather than per row; it starts
     * at 0, so the first tap always passes.
     */
    private static long lastClickTime;

    public LocalMusicViewHolder(@NonNull View itemView) {
        super(itemView);
        nameView = itemView.findViewById(ViewIds.audio_name);
        playButton = itemView.findViewById(ViewIds.audio_play);
        addButton = itemView.findViewById(ViewIds.audio_add);
        playLoading = itemView.findViewById(ViewIds.audio_play_loading);
    }

    public void bind(AudioInfo audioInfo, int position, int groupIndex) {
        // A row tap simulates a play-button click, so it goes through the same throttle and
        // listener path.
        itemView.setOnClickListener(v -> {
            playButton.performClick();
        });

        this.audioInfo = audioInfo;
        this.itemPosition = position;
        this.groupIndex = groupIndex;
        nameView.setText(audioInfo.getDisplayName());
        playButton.setOnClickListener(this);
        addButton.setOnClickListener(this);
        // Must run after audioInfo is stored. Views are set again on each bind because a recycled
        // holder keeps the previous row's visibility and icon.
        updatePlayState(this.audioInfo);
    }

    /**
     * PREPARED shows the spinner instead of the button, PLAYING shows a pause icon, and STOPPED or
     * ERROR show a play icon. A state outside these four leaves the views as the last bind left
     * them.
     */
    private void updatePlayState(AudioInfo audioInfo) {
        if (audioInfo.getState() == AudioInfo.State.PREPARED) {
            toggleViews(playButton, playLoading, true);
        } else if (audioInfo.getState() == AudioInfo.State.PLAYING) {
            toggleViews(playButton, playLoading, false);
            playButton.setImageResource(DrawableIds.durec_music_select_pause_selector);
        } else if (audioInfo.getState() == AudioInfo.State.STOPPED ||
                audioInfo.getState() == AudioInfo.State.ERROR) {
            toggleViews(playButton, playLoading, false);
            playButton.setImageResource(DrawableIds.durec_music_select_play_selector);
        }
    }

    /**
     * Shows exactly one of the two views: showSecond=true shows secondView and hides firstView.
     */
    private void toggleViews(View firstView, View secondView, Boolean showSecond) {
        secondView.setVisibility(showSecond ? View.VISIBLE : View.GONE);
        firstView.setVisibility(showSecond ? View.GONE : View.VISIBLE);
    }

    public void setListener(AudioClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View v) {
        if (v == addButton) {
            notifyAddClicked();
        } else if (v == playButton) {
            notifyPlayClicked();
        }
    }

    private void notifyPlayClicked() {
        long current = System.currentTimeMillis();
        // Example: a tap at 1000 ms after an accepted one at 800 ms differs by 200, below 300, so
        // it is logged and dropped without moving lastClickTime.
        if (current - lastClickTime < 300) {
            RecorderLog.logInfo("LocalMusic", "click frequently!");
            return;
        }
        lastClickTime = current;
        // With no listener the tap still counts for the throttle, since lastClickTime has already
        // been updated.
        if (listener != null) {
            this.listener.onPlayClick(false, groupIndex, this.itemPosition, this.audioInfo);
        }
    }

    /**
     * Add taps are not throttled.
     */
    private void notifyAddClicked() {
        if (listener != null) {
            this.listener.onAddClick(false, groupIndex, this.itemPosition, this.audioInfo);
        }
    }
}
