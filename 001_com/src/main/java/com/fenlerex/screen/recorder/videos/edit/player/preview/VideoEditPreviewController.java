/*
 * Controller for the full-screen preview. Besides the shared play button, progress bar and time
 * labels, it binds back, save and info buttons and exposes them to the preview player through
 * protected getters. The base constructor calls initViews before this class's own constructor body
 * runs. Play state swaps the pause button between the shared media-controller icons.
 */
package com.fenlerex.screen.recorder.videos.edit.player.preview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.fenlerex.screen.recorder.videos.edit.player.EditControllerBase;

import app.core.DrawableIds;
import app.core.ResourceIds;
import app.core.ViewIds;

public class VideoEditPreviewController extends EditControllerBase {
    private TextView saveButton;
    private ImageView backButton;
    private ImageView infoButton;
    private ImageView pauseButton;
    private SeekBar progressSeekBar;
    private TextView playTimeTextView;
    private TextView totalTimeTextView;

    public VideoEditPreviewController(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public VideoEditPreviewController(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Inflates into this view and binds every child; the save control is a TextView, so its label
     * can be changed.
     */
    @Override
    protected void initViews() {
        View.inflate(context, ResourceIds.durec_video_edit_preview_controller_layout, this);

        backButton = (ImageView) findViewById(ViewIds.media_controller_back);
        saveButton = (TextView) findViewById(ViewIds.media_controller_save);
        pauseButton = (ImageView) findViewById(ViewIds.media_controller_pause);
        progressSeekBar = (SeekBar) findViewById(ViewIds.media_controller_progress);
        playTimeTextView = (TextView) findViewById(ViewIds.media_controller_cur_time);
        totalTimeTextView = (TextView) findViewById(ViewIds.media_controller_total_time);
        infoButton = (ImageView) findViewById(ViewIds.media_controller_info);
    }

    /**
     * Shows tenths in the displayed times, matching the edit controller.
     */
    @Override
    protected boolean showTenths() {
        return true;
    }

    /**
     * Gives the preview player access to the back button so it can attach a click listener.
     */
    protected ImageView getBackButton() {
        return backButton;
    }

    protected ImageView getInfoButton() {
        return infoButton;
    }

    @Override
    protected ImageView getPauseButton() {
        return pauseButton;
    }

    @Override
    protected TextView getPlayTimeTextView() {
        return playTimeTextView;
    }

    @Override
    protected SeekBar getProgressSeekBar() {
        return progressSeekBar;
    }

    /**
     * Used by the preview player to set the save button's listener, text and visibility.
     */
    protected TextView getSaveButton() {
        return saveButton;
    }

    @Override
    protected TextView getTotalTimeTextView() {
        return totalTimeTextView;
    }

    /**
     * While playing, the button shows the pause icon; otherwise it shows the play icon.
     */
    @Override
    public void setPlayState(boolean playing) {
        pauseButton.setImageResource(playing ?
                DrawableIds.durec_media_controller_pause_selector : DrawableIds.durec_media_controller_play_selector);
    }
}
