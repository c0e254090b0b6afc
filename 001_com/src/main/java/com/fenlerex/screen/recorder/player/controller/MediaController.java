/*
 * Implements a control bar that is declared with its children in an XML layout. The views are
 * resolved in onFinishInflate rather than in the constructor, so until inflation finishes every
 * getter returns null and the base class's null checks skip updates. Besides the playback widgets,
 * it wires back, cut, share and delete buttons, each shown only while it has a listener. Times are
 * formatted without tenths.
 */
package com.fenlerex.screen.recorder.player.controller;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.Nullable;

import app.core.DrawableIds;
import app.core.ViewIds;

public class MediaController extends BaseMediaController {

  private ImageView pauseButton;
  private SeekBar progressSeekBar;
  private TextView playTimeView, totalTimeView;
  private View infoView, backButton, deleteButton, shareButton, cutButton;


  public MediaController(Context context, AttributeSet attrs) {
    this(context, attrs, 0);
  }

  public MediaController(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
  }

  @Override
  protected boolean showTenths() {
    return false;
  }

  /**
   * Runs after the XML children are attached, which is the first point where findViewById can find
   * them.
   */
  @Override
  protected void onFinishInflate() {
    super.onFinishInflate();
    backButton = findViewById(ViewIds.media_controller_back);
    cutButton = findViewById(ViewIds.media_controller_cut);
    shareButton = findViewById(ViewIds.media_controller_share);
    deleteButton = findViewById(ViewIds.media_controller_delete);
    pauseButton = (ImageView) findViewById(ViewIds.media_controller_pause);
    progressSeekBar = (SeekBar) findViewById(ViewIds.media_controller_progress);
    playTimeView = (TextView) findViewById(ViewIds.media_controller_cur_time);
    totalTimeView = (TextView) findViewById(ViewIds.media_controller_total_time);
    infoView = findViewById(ViewIds.media_controller_info);
  }

  /**
   * Passing null hides the back button and clears its listener, and any non-null listener makes it
   * visible. The cut, delete and share setters below follow the same rule.
   */
  public void setOnBackClickListener(@Nullable OnClickListener onClickListener) {
    backButton.setVisibility(onClickListener == null ? GONE : VISIBLE);
    backButton.setOnClickListener(onClickListener);
  }

  public void setOnCutClickListener(@Nullable OnClickListener onClickListener) {
    cutButton.setVisibility(onClickListener == null ? GONE : VISIBLE);
    cutButton.setOnClickListener(onClickListener);
  }

  public void setOnDeleteClickListener(@Nullable OnClickListener onClickListener) {
    deleteButton.setVisibility(onClickListener == null ? GONE : VISIBLE);
    deleteButton.setOnClickListener(onClickListener);
  }

  public void setOnShareClickListener(@Nullable OnClickListener onClickListener) {
    shareButton.setVisibility(onClickListener == null ? GONE : VISIBLE);
    shareButton.setOnClickListener(onClickListener);
  }

  /**
   * INVISIBLE rather than GONE keeps the button's space, so the rest of the bar does not shift.
   */
  public void setPlayBtnVisibility(boolean visible) {
    if (pauseButton != null) {
      pauseButton.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
    }
  }

  @Override
  public ImageView getPauseButton() {
    return pauseButton;
  }

  @Override
  public TextView getPlayTimeTextView() {
    return playTimeView;
  }

  @Override
  public SeekBar getProgressSeekBar() {
    return progressSeekBar;
  }

  @Override
  public TextView getTotalTimeTextView() {
    return totalTimeView;
  }

  /**
   * Picks the pause selector while playing and the play selector otherwise.
   */
  public void setPlayState(boolean isPlaying) {
    pauseButton.setImageResource(isPlaying ?
            DrawableIds.durec_media_controller_pause_selector : DrawableIds.durec_media_controller_play_selector);
  }



}
