/*
 * Drives a playback control bar inside a frame layout. Subclasses supply the pause button, seek
 * bar and two time labels through abstract getters, and the shared methods update those widgets
 * from positions in milliseconds. Every widget access is null-checked, so a subclass may return
 * null for a view it lacks, and the matching update is then skipped. Times are rendered through
 * one reused Formatter, and showTenths decides whether a tenths digit is added.
 */
package com.fenlerex.screen.recorder.player.controller;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import java.util.Formatter;
import java.util.Locale;

public abstract class BaseMediaController extends FrameLayout {

  public Context context;

  /**
   * Buffer that the formatter writes into; it is reused across calls, and formatTime clears it
   * each time.
   */
  private StringBuilder formatBuilder;
  private Formatter formatter;

  public BaseMediaController(Context context, AttributeSet attrs) {
    this(context, attrs, 0);
  }

  public BaseMediaController(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    this.context = context;
    formatBuilder = new StringBuilder();
    formatter = new Formatter(formatBuilder, Locale.getDefault());
    setFitsSystemWindows(true);
  }

  protected abstract ImageView getPauseButton();

  protected abstract TextView getPlayTimeTextView();

  protected abstract SeekBar getProgressSeekBar();

  protected abstract TextView getTotalTimeTextView();

  /**
   * Returns true to add a tenths-of-second digit to every formatted time.
   */
  protected abstract boolean showTenths();

  public void setTimeTexts(int currentPosition, int duration) {
    TextView totalTimeTextView = getTotalTimeTextView();
    if (totalTimeTextView != null) {
      totalTimeTextView.setText(formatTime(duration));
    }
    TextView playTimeTextView = getPlayTimeTextView();
    if (playTimeTextView != null) {
      playTimeTextView.setText(formatTime(currentPosition));
    }
  }

  public void updateAll(int currentPosition, int duration, int bufferPercentage) {
    // A zero or negative duration leaves the seek bar and both labels untouched.
    if (duration <= 0) {
      return;
    }
    // The position goes to the seek bar in raw milliseconds, while the buffer percentage is
    // multiplied by ten, so 45 becomes 450.
    setProgress(currentPosition, bufferPercentage * 10);
    setTimeTexts(currentPosition, duration);
  }

  public void setProgress(int progress, int secondaryProgress) {
    SeekBar progressSeekBar = getProgressSeekBar();
    if (progressSeekBar != null) {
      progressSeekBar.setProgress(progress);
      progressSeekBar.setSecondaryProgress(secondaryProgress);
    }
  }

  /**
   * Splits milliseconds into fields. For example, 3723456 gives tenths 4, hours 1, minutes 2 and
   * seconds 3, shown as 1:02:03.4 or 1:02:03. Under an hour, 65400 gives 01:05.4 or 01:05.
   */
  public String formatTime(int timeMs) {
    int tenths = (timeMs / 100) % 10;
    int seconds = timeMs / 1000;
    int secondsRemainder = seconds % 60;
    int minutes = seconds / 60 % 60;
    int hours = seconds / 3600;
    // Formatter appends to the shared builder, so without this reset the previous time would stay
    // in front of the new one.
    formatBuilder.setLength(0);
    if (showTenths()) {
      return hours > 0 ? formatter.format("%d:%02d:%02d.%1d", hours, minutes, secondsRemainder, tenths).toString()
              : formatter.format("%02d:%02d.%1d", minutes, secondsRemainder, tenths).toString();
    } else {
      return hours > 0 ? formatter.format("%d:%02d:%02d", hours, minutes, secondsRemainder).toString()
              : formatter.format("%02d:%02d", minutes, secondsRemainder).toString();
    }
  }

  public int getMax() {
    SeekBar progressSeekBar = getProgressSeekBar();
    if (progressSeekBar != null) {
      return progressSeekBar.getMax();
    } else {
      // -1 tells callers that no seek bar exists.
      return -1;
    }
  }

  public void setMax(int max) {
    SeekBar progressSeekBar = getProgressSeekBar();
    if (progressSeekBar != null) {
      progressSeekBar.setMax(max);
    }

  }

  public void setOnPauseClickListener(View.OnClickListener pauseClickListener) {
    ImageView pauseButton = getPauseButton();
    if (pauseButton != null) {
      pauseButton.setOnClickListener(pauseClickListener);
    }
  }

  public void setOnSeekBarChangeListener(SeekBar.OnSeekBarChangeListener listener) {
    SeekBar progressSeekBar = getProgressSeekBar();
    if (progressSeekBar != null) {
      progressSeekBar.setOnSeekBarChangeListener(listener);
    }

  }


}
