/*
 * Implements the control bar for a GL player view by inflating its own layout in the constructor.
 * The pause button, seek bar and both time labels are looked up once, so they are ready as soon as
 * the object exists. The base class reads them through the overridden getters, and times always
 * show a tenths digit.
 */
package com.fenlerex.screen.recorder.player.controller;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import app.core.DrawableIds;
import app.core.ResourceIds;
import app.core.ViewIds;

public class ExoGLMediaController extends BaseMediaController {

  private ImageView pauseButton;
  private SeekBar progressSeekBar;
  private TextView playTimeView, totalTimeView;

  public ExoGLMediaController(Context context, AttributeSet attrs) {
    this(context, attrs, 0);
  }

  public ExoGLMediaController(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    initViews();
  }

  @Override
  protected boolean showTenths() {
    return true;
  }

  /**
   * Inflating with this as the root attaches the layout's children here, which is why findViewById
   * on this view can find them.
   */
  private void initViews() {
    View.inflate(context, ResourceIds.durec_exo_gl_controller, this);

    pauseButton = (ImageView) findViewById(ViewIds.exo_gl_controller_play_btn);
    progressSeekBar = (SeekBar) findViewById(ViewIds.exo_gl_controller_progress);
    playTimeView = (TextView) findViewById(ViewIds.exo_gl_controller_cur_time);
    totalTimeView = (TextView) findViewById(ViewIds.exo_gl_controller_total_time);
  }

  @Override
  protected ImageView getPauseButton() {
    return pauseButton;
  }

  @Override
  protected TextView getPlayTimeTextView() {
    return playTimeView;
  }

  @Override
  protected SeekBar getProgressSeekBar() {
    return progressSeekBar;
  }

  @Override
  protected TextView getTotalTimeTextView() {
    return totalTimeView;
  }

  /**
   * Shows the pause selector drawable while playing and the play selector otherwise.
   */
  public void setPlayState(boolean isPlaying) {
    pauseButton.setImageResource(isPlaying ?
            DrawableIds.durec_video_edit_controller_pause_selector :DrawableIds.durec_video_edit_controller_play_selector);
  }


}
