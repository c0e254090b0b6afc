/*
 * Edit-screen controller that inflates its own layout, binds the play button, progress bar, time
 * labels and a full-screen button, and returns them to the base class. The base constructor
 * triggers initViews before this class's constructor body runs. Play state is shown by swapping
 * the play button's icon.
 */
package com.fenlerex.screen.recorder.videos.edit.player;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import app.core.DrawableIds;
import app.core.ResourceIds;
import app.core.ViewIds;

public class VideoEditController extends EditControllerBase {
    private SeekBar progressSeekBar;
    private TextView playTimeTextView;
    private TextView totalTimeTextView;
    private ImageView pauseButton;
    private ImageView fullScreenButton;

    public VideoEditController(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public VideoEditController(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Inflates with this view as the parent and attaches the layout, so findViewById then searches
     * the new children.
     */
    @Override
    protected void initViews() {
        View.inflate(context, ResourceIds.durec_video_edit_controller, this);

        pauseButton = (ImageView) findViewById(ViewIds.edit_media_controller_play_btn);
        progressSeekBar = (SeekBar) findViewById(ViewIds.edit_media_controller_progress);
        playTimeTextView = (TextView) findViewById(ViewIds.edit_media_controller_cur_time);
        totalTimeTextView = (TextView) findViewById(ViewIds.edit_media_controller_total_time);
        fullScreenButton = (ImageView) findViewById(ViewIds.edit_media_controller_full_screen);
    }

    /**
     * GONE also removes the button from layout, so the neighbouring views can take its space.
     */
    public void setFullScreenVisible(boolean visible) {
        fullScreenButton.setVisibility(visible ? VISIBLE : GONE);
    }

    /**
     * Returned so the hosting player can attach its own click listener to the button.
     */
    public ImageView getFullScreenButton() {
        return fullScreenButton;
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

    @Override
    protected TextView getTotalTimeTextView() {
        return totalTimeTextView;
    }

    /**
     * Turns on tenths in the displayed time, as the preview controller also does.
     */
    @Override
    protected boolean showTenths() {
        return true;
    }

    /**
     * While playing, the button shows the pause icon; otherwise it shows the play icon.
     */
    @Override
    public void setPlayState(boolean playing) {
        pauseButton.setImageResource(playing ?
                DrawableIds.durec_video_edit_controller_pause_selector :
                DrawableIds.durec_video_edit_controller_play_selector);
    }
}
