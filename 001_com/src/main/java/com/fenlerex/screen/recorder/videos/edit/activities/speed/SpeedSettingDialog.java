/*
 * Shows a dialog where the user picks a playback speed between 0.25x and 2.0x on a 0..100 slider,
 * plus a start and end time on two time pickers. The slider is not linear: its lower half covers
 * 0.25x..1.0x and its upper half covers 1.0x..2.0x, and progressToSpeed and speedToProgress
 * convert between the two in each direction. Confirming checks the time span and then reports
 * speed and times through SpeedChangeListener, while cancelling reports onCancelled. Callers set
 * the times, speed and listener on the instance before calling show.
 */
package com.fenlerex.screen.recorder.videos.edit.activities.speed;

import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import com.fenlerex.screen.recorder.ui.DurecDialog;
import com.fenlerex.screen.recorder.videos.edit.timepicker.TimePickerView;

import app.core.DimenRes;
import app.core.ResourceIds;
import app.core.StringIds;
import app.core.ToastUtils;
import app.core.ViewIds;

public class SpeedSettingDialog {
    private DurecDialog dialog;
    private TextView titleView;
    private TextView currentSpeedText;
    private SeekBar speedSeekBar;
    private TimePickerView startTimePicker;
    private TimePickerView endTimePicker;
    /**
     * Read only when the user confirms or cancels, so it may be set or replaced any time before
     * that; when it is null, results are dropped.
     */
    private SpeedChangeListener listener;

    public SpeedSettingDialog(Context context) {
        dialog = new DurecDialog(context);
        View rootView = LayoutInflater.from(context.getApplicationContext()).inflate(ResourceIds.durec_video_edit_speed_dialog, null);
        dialog.setCustomView(rootView);
        initViews(rootView);
        dialog.setCloseButtonVisible(false);
        dialog.setCanceledOnTouchOutside(true);
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                if (listener != null) {
                    listener.onCancelled();
                }
            }
        });
        int timePickerWidth = context.getResources().getDimensionPixelSize(DimenRes.durec_caption_time_pick_width);
        int margin = context.getResources().getDimensionPixelSize(DimenRes.durec_caption_time_pick_margin);
        int padding = context.getResources().getDimensionPixelSize(DimenRes.durec_dialog_padding);
        // Four picker widths, three margins between them and padding on both sides; with width
        // 100, margin 10 and padding 20 this gives 4*100+3*10+2*20 = 470 pixels.
        int contentWidth = 4 * timePickerWidth + 3 * margin;
        int dialogWidth = contentWidth + 2 * padding;
        dialog.setWidth(dialogWidth);
    }

    private void initViews(View rootView) {
        titleView = (TextView) rootView.findViewById(ViewIds.durec_speed_dialog_title);
        titleView.setText(StringIds.durec_edit_change_speed);
        startTimePicker = (TimePickerView) rootView.findViewById(ViewIds.start_time_picker);
        endTimePicker = (TimePickerView) rootView.findViewById(ViewIds.end_time_picker);
        rootView.findViewById(ViewIds.neg_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.cancel();
            }
        });
        rootView.findViewById(ViewIds.pos_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                float speed = progressToSpeed(speedSeekBar.getProgress());
                long startTime = startTimePicker.getTime();
                long endTime = endTimePicker.getTime();
                // Equal or reversed times are rejected first, and a span under 1000 gets a
                // separate message: start 2000 with end 2800 is refused, while 2000 with 3000
                // passes.
                if (startTime >= endTime) {
                    ToastUtils.show(StringIds.durec_subtitles_time_warn);
                    return;
                }
                if (startTime + 1000 > endTime) {
                    ToastUtils.show(StringIds.durec_subtitle_duration_limit_prompt);
                    return;
                }
                if (listener != null) {
                    listener.onSpeedConfirmed(speed, startTime, endTime);
                }
                dialog.dismiss();
            }
        });
        ((TextView) rootView.findViewById(ViewIds.min_speed)).setText(String.format("%.2fx", 0.25f));
        ((TextView) rootView.findViewById(ViewIds.max_speed)).setText(String.format("%.2fx", 2.0f));
        currentSpeedText = (TextView) rootView.findViewById(ViewIds.cur_speed);
        speedSeekBar = (SeekBar) rootView.findViewById(ViewIds.speed_seek_bar);
        speedSeekBar.setMax(100);
        // This position is set before the change listener is attached, so it does not update
        // currentSpeedText by itself.
        speedSeekBar.setProgress(speedToProgress(1.0f));
        speedSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                float speed = progressToSpeed(progress);
                currentSpeedText.setText(String.format("%.2fx", speed));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
    }

    // Progress 0..50 maps to speed 0.25..1.0, progress 50..100 maps to speed 1.0..2.0
    private float progressToSpeed(int progress) {
        // Progress is clamped before mapping; worked values: 0 gives 0.25, 50 gives exactly 1.0,
        // 75 gives 1.5 and 100 gives 2.0.
        progress = Math.max(Math.min(100, progress), 0);
        float ratio = progress / 100f;
        if (ratio == 0.5f) {
            return 1.0f;
        }
        if (ratio < 0.5f) {
            return ratio * 1.5f + 0.25f;
        } else {
            return ratio * 2;
        }
    }

    private int speedToProgress(float speed) {
        float limitSpeed = Math.max(Math.min(2.0f, speed), 0.25f);
        if (limitSpeed == 1.0f) {
            return 50;
        }
        float progressRatio;
        if (limitSpeed < 1.0f) {
            // Inverts the lower-half formula as ratio = (speed - 0.25) / 1.5, then scales it by
            // 100, so 0.25 gives 0; the upper half inverts ratio*2 as speed*50, so 1.5 gives 75.
            limitSpeed = limitSpeed * 2.0f / 3.0f - 0.16666667f;
            progressRatio = 100.0f;
        } else {
            progressRatio = 50.0f;
        }
        // The cast truncates, so a speed can read back slightly lower: 0.5 gives 16.67, stored as
        // 16, which progressToSpeed turns into 0.49.
        return (int) (limitSpeed * progressRatio);
    }

    /**
     * Both time setters narrow their long arguments to int before handing them to the picker.
     */
    public void setStartTime(long startTime, long minTime, long maxTime) {
        startTimePicker.setTimeRange((int) (startTime), (int)minTime, (int) (maxTime));
    }

    public void setEndTime(long startTime, long minTime, long maxTime) {
        endTimePicker.setTimeRange((int) (startTime), (int)minTime, (int) (maxTime));
    }

    public void setListener(SpeedChangeListener listener) {
        this.listener = listener;
    }

    public void setSpeed(float speed) {
        // Out-of-range values throw here instead of being clamped the way speedToProgress would
        // clamp them.
        if (speed > 2.0f || speed < 0.25f) {
            throw new IllegalArgumentException("speed should between 0.25~2.0");
        }
        speedSeekBar.setProgress(speedToProgress(speed));
        // The text is set from the slider position, so it matches the speed read on confirm.
        currentSpeedText.setText(String.format("%.2fx", progressToSpeed(speedSeekBar.getProgress())));
    }

    public void show() {
        dialog.show();
    }

    public static interface SpeedChangeListener {
        void onSpeedConfirmed(float speed, long startTime, long endTime);
        void onCancelled();
    }
}
