/*
 * Connects a child RangeSeekBar to three text labels and a time picker. After inflation it finds
 * the bar and the labels and registers a cursor listener that shows the left and right values as
 * timestamps and their difference as a duration, each truncated to 100 ms. Tapping the left or
 * right label selects that cursor and opens a TimePickerDialog bounded so the two values stay at
 * least 1000 ms apart. A confirmed time is written back through setSelectedCursorValue and
 * reported to the ContainerListener.
 */
package com.fenlerex.screen.recorder.videos.edit.ui;

import android.content.Context;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenlerex.screen.recorder.videos.edit.timepicker.TimePickerDialog;

import app.core.TimelineMapper;
import app.core.ViewIds;

public class RangeSeekBarContainer extends RelativeLayout {
    private RangeSeekBar seekBar;
    /**
     * Last values reported by the bar, kept so either callback can compute the center duration;
     * both are 0 until the first notification.
     */
    private long leftValue, rightValue;
    // left,center,right
    private TextView leftText, centerText, rightText;

    private ContainerListener listener;

    public RangeSeekBarContainer(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RangeSeekBarContainer(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

    }

    private RangeSeekBar.OnCursorChangeListener cursorListener = new RangeSeekBar.OnCursorChangeListener() {
        @Override
        public void onLeftCursorChanged(RangeSeekBar bar, long value, boolean fromUser) {
            leftValue = value;
            // Without a bar, the new value itself serves as the bound that decides whether hours
            // are shown.
            long maxValue = value;
            if (seekBar != null) {
                maxValue = seekBar.getMax();
            }
            // Example: left 12345 and right 45678 become 12300 and 45600, so the center shows
            // 33300 as 33.3s.
            long alignedLeftValue = leftValue / 100 * 100;
            long alignedMaxValue = maxValue / 100 * 100;
            leftText.setText(formatTimestamp(alignedLeftValue, alignedMaxValue));
            long alignedRightValue = rightValue / 100 * 100;
            long centerValue = alignedRightValue - alignedLeftValue;
            centerText.setText(formatDuration(centerValue));
        }

        @Override
        public void onRightCursorChanged(RangeSeekBar bar, long value, boolean fromUser) {
            rightValue = value;
            long maxValue = value;
            if (seekBar != null) {
                maxValue = seekBar.getMax();
            }
            long alignedRightValue = rightValue / 100 * 100;
            long alignedMaxValue = maxValue / 100 * 100;
            rightText.setText(formatTimestamp(alignedRightValue, alignedMaxValue));
            long alignedLeftValue = leftValue / 100 * 100;
            long centerValue = alignedRightValue - alignedLeftValue;
            centerText.setText(formatDuration(centerValue));
        }
    };

    private void findSeekBar() {
        // Only direct children are searched, and the first RangeSeekBar found is used.
        int childCount = getChildCount();
        for (int i = 0; i < childCount; i++) {
            View child = getChildAt(i);
            if (child instanceof RangeSeekBar) {
                seekBar = (RangeSeekBar) child;
                break;
            }
        }
    }

    private void bindTextViews() {
        leftText = (TextView) findViewById(ViewIds.rangebar_container_lefttext);
        // setFlags replaces every paint flag with the underline flag alone, so anti-aliasing is
        // switched back on right after.
        leftText.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        leftText.getPaint().setAntiAlias(true);
        leftText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The status is set before the dialog opens because the confirm callback writes
                // through setSelectedCursorValue, which acts on the selected cursor. The left
                // range runs from 0 to 1000 below the right value.
                seekBar.setCursorStatus(RangeSeekBar.Select.LEFT);
                int leftValue = seekBar.getLeftCursorValue();
                int rightValue = seekBar.getRightCursorValue();
                showTimePicker(true, 0, rightValue - 1000, leftValue);

                if (listener != null) {
                    listener.onEditRequested(true);
                }
            }
        });
        centerText = (TextView) findViewById(ViewIds.rangebar_container_centertext);
        rightText = (TextView) findViewById(ViewIds.rangebar_container_righttext);
        rightText.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        rightText.getPaint().setAntiAlias(true);
        rightText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                seekBar.setCursorStatus(RangeSeekBar.Select.RIGHT);
                int leftValue = seekBar.getLeftCursorValue();
                int rightValue = seekBar.getRightCursorValue();
                // The right range starts 1000 above the left value and ends at the bar's max.
                showTimePicker(false, leftValue + 1000, seekBar.getMax(), rightValue);

                if (listener != null) {
                    listener.onEditRequested(false);
                }
            }
        });
    }

    private void showTimePicker(boolean fromLeft, int left, final int right, int current) {
        TimePickerDialog dialog = new TimePickerDialog(getContext());
        dialog.setTime(left, right, current);
        dialog.setOnTimeConfirmListener(new TimePickerDialog.OnTimeConfirmListener() {
            @Override
            public void onTimeConfirm(long timeMs) {
                // Only right-cursor times pass through TimelineMapper.alignToHundred with the
                // upper bound; the bar still clamps whatever value arrives.
                if (!fromLeft) {
                    timeMs = TimelineMapper.alignToHundred(timeMs, right);
                }
                seekBar.setSelectedCursorValue((int)timeMs);
                if (listener != null) {
                    listener.onCursorValueChanged(fromLeft, (int)timeMs);
                }
            }
        });
        dialog.show();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        findSeekBar();
        if (seekBar == null) {
            throw new IllegalStateException("You should container a RangeSeekBar");
        }

        bindTextViews();
        if (leftText == null || centerText == null || rightText == null) {
            throw  new IllegalStateException("You should container textview to display infos");
        }

        // Registered after the labels are bound because both callbacks write to all three labels.
        seekBar.addOnCursorChangeListener(cursorListener);

    }

    public static String formatTimestamp(long timeMs, long durationMs) {
        // Hours appear only when the duration exceeds one hour, and minutes are then zero-padded;
        // seconds are always padded and the last digit is tenths of a second. Example: 3723400
        // with a two-hour duration gives 1:02:03.4, and 65400 with a ten-minute duration gives
        // 1:05.4.
        boolean displayHour = durationMs > 60 * 60 * 1000;
        int hour = (int) (timeMs / (3600 * 1000));
        int minute = (int) (timeMs / (60 * 1000)) % 60;
        int second = (int) (timeMs / 1000) % 60;
        int milli = (int) (timeMs / 100) % 10;
        StringBuilder sb = new StringBuilder();
        if (displayHour) {
            sb.append(hour).append(':');
            if (minute < 10) {
                sb.append(0);
            }
        }
        sb.append(minute).append(':');
        if (second < 10) {
            sb.append(0);
        }
        sb.append(second).append('.').append(milli);
        return sb.toString();
    }

    public static String formatDuration(long durationMs) {
        // Leading zero units are dropped, but minutes stay once hours appear. Example: 33300 gives
        // 33.3s and 3725400 gives 1h2m5.4s.
        int hour = (int) (durationMs / (3600 * 1000));
        int minute = (int) (durationMs / (60 * 1000)) % 60;
        int second = (int) (durationMs / 1000) % 60;
        int milli = (int) (durationMs / 100 % 10);
        StringBuilder sb = new StringBuilder();
        if (hour > 0) {
            sb.append(hour).append('h');
        }
        if (hour > 0 || minute > 0) {
            sb.append(minute).append('m');
        }
        sb.append(second).append('.').append(milli).append("s");
        return sb.toString();
    }

    public void setRangeSeekBarContainerListener(ContainerListener listener) {
        this.listener = listener;
    }

    public interface ContainerListener {
        void onCursorValueChanged(boolean left, int value);
        void onEditRequested(boolean left);
    }
}
