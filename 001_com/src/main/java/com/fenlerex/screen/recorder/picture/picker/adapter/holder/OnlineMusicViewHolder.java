/*
 * List row for a downloadable audio track. bind casts the media item to AudioInfo, stores it with
 * its position and group index, and resets the download bar and the add spinner. It then sets the
 * play views from the playback state and the add views from the download state. Row taps are
 * replayed as play-button clicks. Play and add taps go to an AudioClickListener with the online
 * flag true. Play taps share one 300 ms throttle across all rows of this type.
 */
package com.fenlerex.screen.recorder.picture.picker.adapter.holder;

import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.fenlerex.screen.recorder.picture.picker.data.AudioInfo;
import com.fenlerex.screen.recorder.picture.picker.entity.MediaItem;
import com.fenlerex.screen.recorder.utils.RecorderLog;

import app.core.DrawableIds;
import app.core.ViewIds;

public class OnlineMusicViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
    private TextView nameView;
    private ImageView playButton;
    private ImageView addButton;
    private ProgressBar playLoading;
    private ProgressBar addLoading;
    private ProgressBar downloadBar;

    private AudioClickListener listener;
    private int itemPosition;
    private int groupIndex;
    private AudioInfo audioInfo;

    /**
     * Static, so one throttle window covers every online row; local rows keep their own separate
     * one.
     */
    private static long lastClickTime;

    public OnlineMusicViewHolder(View itemView) {
        super(itemView);
        nameView = itemView.findViewById(ViewIds.audio_name);
        playButton = itemView.findViewById(ViewIds.audio_play);
        addButton = itemView.findViewById(ViewIds.audio_add);
        playLoading = itemView.findViewById(ViewIds.audio_play_loading);
        addLoading = itemView.findViewById(ViewIds.audio_add_loading);
        downloadBar = itemView.findViewById(ViewIds.audio_download);
    }

    public void bind(MediaItem mediaItem, int position, int groupIndex) {
        itemView.setOnClickListener(v -> {
            playButton.performClick();
        });

        // Throws ClassCastException if the item is not an AudioInfo.
        AudioInfo audioInfo = (AudioInfo) mediaItem;
        this.audioInfo = audioInfo;
        this.groupIndex = groupIndex;
        this.itemPosition = position;
        // Reset before the state update so a recycled row does not show the previous track's
        // progress; updateDownloadState then sets the real value.
        downloadBar.setVisibility(View.VISIBLE);
        downloadBar.setProgress(0);
        nameView.setText(audioInfo.getDisplayName());
        // Hidden here and shown again by updateDownloadState when the download state is PREPARED.
        addLoading.setVisibility(View.GONE);
        playButton.setOnClickListener(this);
        addButton.setOnClickListener(this);
        updatePlayState(this.audioInfo);
        updateDownloadState();
    }

    /**
     * PREPARED shows the add spinner in place of the add button. DOWNLOADING shows the button and
     * uses the item's rank as the bar's progress. COMPLETED shows the button and clears the bar.
     */
    private void updateDownloadState() {
        if (audioInfo.getDownloadState() == AudioInfo.DownloadState.PREPARED) {
            toggleViews(addButton, addLoading, Boolean.TRUE);
        } else if (audioInfo.getDownloadState() == AudioInfo.DownloadState.DOWNLOADING) {
            toggleViews(addButton, addLoading, Boolean.FALSE);
            downloadBar.setProgress(audioInfo.getRank());
        } else if (audioInfo.getDownloadState() == AudioInfo.DownloadState.COMPLETED) {
            toggleViews(addButton, addLoading, Boolean.FALSE);
            downloadBar.setProgress(0);
        }
    }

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
     * isFirst true shows secondView and hides firstView; for example, toggleViews(addButton,
     * addLoading, TRUE) shows the spinner and hides the add button.
     */
    private void toggleViews(View firstView, View secondView, Boolean isFirst) {
        secondView.setVisibility(isFirst ? View.VISIBLE : View.GONE);
        firstView.setVisibility(isFirst ? View.GONE : View.VISIBLE);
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
        // Example: a tap 150 ms after the last accepted one is logged and dropped, and
        // lastClickTime stays put, so the next tap is still measured from the accepted one.
        if (current - lastClickTime < 300) {
            RecorderLog.logInfo("OnlineMusicViewHolder", "click frequently!");
            return;
        }
        lastClickTime = current;
        if (listener != null) {
            this.listener.onPlayClick(true, groupIndex, this.itemPosition, this.audioInfo);
        }
    }

    /**
     * Add taps skip the throttle.
     */
    private void notifyAddClicked() {
        if (listener != null) {
            this.listener.onAddClick(true, groupIndex, this.itemPosition, this.audioInfo);
        }
    }
}
