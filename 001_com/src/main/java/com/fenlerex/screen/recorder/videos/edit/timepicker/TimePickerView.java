/*
 * Lets the user pick a time in milliseconds within a start–end range, using four wheels for hours,
 * minutes, seconds and tenths of a second. setTimeRange clamps and stores the range and the
 * current value, then updateTimeRange rebuilds each wheel's numeric adapter so only values inside
 * the range can be chosen, nudging curTime where a coarser unit sits at a range edge. Wheel change
 * listeners add the scrolled difference to curTime, and the three coarser ones then call
 * updateTimeRange again. getTime reports curTime truncated to 100 ms, and scroll start and finish
 * from any wheel go to one OnTimeScrollingListener.
 */
package com.fenlerex.screen.recorder.videos.edit.timepicker;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.fenlerex.screen.recorder.utils.RecorderLog;
import com.fenlerex.screen.recorder.videos.edit.timepicker.wheel.WheelView;
import com.fenlerex.screen.recorder.videos.edit.timepicker.wheel.OnWheelChangedListener;
import com.fenlerex.screen.recorder.videos.edit.timepicker.wheel.OnWheelScrollListener;

import app.core.WheelViewAdapter;
import app.core.NumericWheelAdapter;
import app.core.DimenRes;
import app.core.ViewIds;
import app.core.ResourceIds;
import app.core.DurecStyleable;

import java.util.concurrent.TimeUnit;

public class TimePickerView extends FrameLayout {
    private static final String TAG = "TimePickerView";

    /**
     * Fires after a wheel's delta has been added to curTime but before updateTimeRange runs, so
     * the value may still be clamped after the callback returns.
     */
    public interface OnTimeChangedListener {
        void onTimeChanged();
    }

    /**
     * Fed by the one shared wheelScrollListener, so it gets one call per wheel event and the
     * callbacks carry no indication of which wheel moved.
     */
    public interface OnTimeScrollingListener {
        void onScrollingStarted();

        void onScrollingFinished();
    }

    private int itemWidth;
    private int itemHeight;
    private int textNormalSize;
    private int textSelectSize;
    private int textNormalColor;
    private int textSelectColor;

    private WheelView hourWheel;
    private WheelView minuteWheel;
    private WheelView secondWheel;
    private WheelView ms100Wheel;

    private OnTimeChangedListener timeChangedListener;
    private OnTimeScrollingListener scrollingListener;

    /**
     * Range bounds and picked value, all in milliseconds. Each wheel shows a unit derived from
     * these, and curTime changes both through wheel deltas and through clamping in
     * updateTimeRange.
     */
    private long startTime;
    private long endTime;
    private long curTime;

    public TimePickerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TimePickerView(Context context, AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    /**
     * Attributes must be read before initWheels, because the wheel setup uses the item width, text
     * sizes and colours they fill in.
     */
    public TimePickerView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initAttributes(context, attrs, defStyleAttr, defStyleRes);
        initWheels();
    }

    private int dpToPx(int dp) {
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getContext().getResources().getDisplayMetrics()));
    }

    /**
     * Each styled attribute falls back to a default: item size comes from dimension resources,
     * text is 20 dp normal and 26 dp selected, and colours are fixed ARGB values. The TypedArray
     * is recycled once every value is copied out.
     */
    private void initAttributes(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        TypedArray typedArray = context.obtainStyledAttributes(attrs, DurecStyleable.TimePickerView, defStyleAttr, defStyleRes);

        int defItemWidth = context.getResources().getDimensionPixelSize(DimenRes.durec_time_pick_width);
        int defItemHeight = context.getResources().getDimensionPixelSize(DimenRes.durec_time_pick_height);

        itemWidth = typedArray.getDimensionPixelSize(DurecStyleable.TimePickerView_itemWidth, defItemWidth);
        itemHeight = typedArray.getDimensionPixelSize(DurecStyleable.TimePickerView_itemHeight, defItemHeight);
        textNormalSize = typedArray.getDimensionPixelSize(DurecStyleable.TimePickerView_textNormalSize, dpToPx(20));
        textSelectSize = typedArray.getDimensionPixelSize(DurecStyleable.TimePickerView_textSelectSize, dpToPx(26));
        textNormalColor = typedArray.getColor(DurecStyleable.TimePickerView_textNormalColor, 0x80555555);
        textSelectColor = typedArray.getColor(DurecStyleable.TimePickerView_textSelectColor, 0xFF2274E6);

        typedArray.recycle();
    }

    /**
     * Inflates the four-wheel layout into this view and gives every wheel the same width, text
     * sizes and colours; adapters are attached later, by updateTimeRange through setupWheel.
     */
    private void initWheels() {
        inflate(getContext(), ResourceIds.durec_time_picker_layout, this);

        hourWheel = (WheelView) findViewById(ViewIds.time_hour);
        hourWheel.addChangingListener(hourListener);
        hourWheel.addScrollingListener(wheelScrollListener);

        LinearLayout.LayoutParams hourLP = new LinearLayout.LayoutParams(itemWidth, LinearLayout.LayoutParams.MATCH_PARENT);
        hourWheel.setLayoutParams(hourLP);
        hourWheel.setTextNormalTextSize(textNormalSize);
        hourWheel.setTextSelectTextSize(textSelectSize);
        hourWheel.setTextNormalColor(textNormalColor);
        hourWheel.setTextSelectColor(textSelectColor);

        minuteWheel = (WheelView) findViewById(ViewIds.time_minute);
        minuteWheel.addChangingListener(minuteListener);
        minuteWheel.addScrollingListener(wheelScrollListener);

        LinearLayout.LayoutParams minutesLP = new LinearLayout.LayoutParams(itemWidth, LinearLayout.LayoutParams.MATCH_PARENT);
        minuteWheel.setLayoutParams(minutesLP);
        minuteWheel.setTextNormalTextSize(textNormalSize);
        minuteWheel.setTextSelectTextSize(textSelectSize);
        minuteWheel.setTextNormalColor(textNormalColor);
        minuteWheel.setTextSelectColor(textSelectColor);

        secondWheel = (WheelView) findViewById(ViewIds.time_second);
        secondWheel.addChangingListener(secondListener);
        secondWheel.addScrollingListener(wheelScrollListener);

        LinearLayout.LayoutParams secondsLP = new LinearLayout.LayoutParams(itemWidth, LinearLayout.LayoutParams.MATCH_PARENT);
        secondWheel.setLayoutParams(secondsLP);
        secondWheel.setTextNormalTextSize(textNormalSize);
        secondWheel.setTextSelectTextSize(textSelectSize);
        secondWheel.setTextNormalColor(textNormalColor);
        secondWheel.setTextSelectColor(textSelectColor);

        ms100Wheel = (WheelView) findViewById(ViewIds.time_100ms);
        ms100Wheel.addChangingListener(ms100Listener);
        ms100Wheel.addScrollingListener(wheelScrollListener);

        LinearLayout.LayoutParams ms100LP = new LinearLayout.LayoutParams(itemWidth, LinearLayout.LayoutParams.MATCH_PARENT);
        ms100Wheel.setLayoutParams(ms100LP);
        ms100Wheel.setTextNormalTextSize(textNormalSize);
        ms100Wheel.setTextSelectTextSize(textSelectSize);
        ms100Wheel.setTextNormalColor(textNormalColor);
        ms100Wheel.setTextSelectColor(textSelectColor);
    }

    private OnWheelChangedListener hourListener = new OnWheelChangedListener() {
        @Override
        public void onChanged(WheelView wheel, int oldValue, int newValue) {
            // Turns the wheel's value change into a millisecond delta, for example 1 to 2 adds
            // 3,600,000. updateTimeRange then rebuilds the lower wheels for the new hour and
            // clamps curTime.
            curTime += TimeUnit.HOURS.toMillis((newValue - oldValue) % 60);
            RecorderLog.logInfo(TAG, "current time = " + curTime);
            if (timeChangedListener != null) {
                timeChangedListener.onTimeChanged();
            }
            updateTimeRange();
        }
    };
    private OnWheelChangedListener minuteListener = new OnWheelChangedListener() {
        @Override
        public void onChanged(WheelView wheel, int oldValue, int newValue) {
            // Same delta scheme in minutes: 10 to 12 adds 120,000 ms.
            curTime += TimeUnit.MINUTES.toMillis((newValue - oldValue) % 60);
            RecorderLog.logInfo(TAG, "current time = " + curTime);
            if (timeChangedListener != null) {
                timeChangedListener.onTimeChanged();
            }
            updateTimeRange();
        }
    };
    private OnWheelChangedListener secondListener = new OnWheelChangedListener() {
        @Override
        public void onChanged(WheelView wheel, int oldValue, int newValue) {
            curTime += TimeUnit.SECONDS.toMillis((newValue - oldValue) % 60);
            RecorderLog.logInfo(TAG, "current time = " + curTime);
            if (timeChangedListener != null) {
                timeChangedListener.onTimeChanged();
            }
            updateTimeRange();
        }
    };
    private OnWheelChangedListener ms100Listener = new OnWheelChangedListener() {
        @Override
        public void onChanged(WheelView wheel, int oldValue, int newValue) {
            // One tenth step is 100 ms, so 3 to 5 adds 200 ms; unlike the other wheels, this one
            // does not call updateTimeRange afterwards.
            curTime += (newValue - oldValue) % 10 * 100;
            RecorderLog.logInfo(TAG, "current time = " + curTime);
            if (timeChangedListener != null) {
                timeChangedListener.onTimeChanged();
            }
        }
    };

    private OnWheelScrollListener wheelScrollListener = new OnWheelScrollListener() {
        @Override
        public void onScrollingStarted(WheelView wheel) {
            if (scrollingListener != null) {
                scrollingListener.onScrollingStarted();
            }
        }

        @Override
        public void onScrollingFinished(WheelView wheel) {
            if (scrollingListener != null) {
                scrollingListener.onScrollingFinished();
            }
        }
    };

    /**
     * Tenths are a single digit, so this uses a one-digit format instead of updateWheel's
     * two-digit one.
     */
    private void updateMs100Wheel(int minValue, int maxValue, int currentValue) {
        setupWheel(ms100Wheel, minValue, maxValue, currentValue, "%1d");
    }

    /**
     * Rebuilds the wheels from coarse to fine. Hours, minutes and seconds are whole totals counted
     * from zero, not positions within the next larger unit. A lower wheel's range is narrowed only
     * when the unit above equals the start or end value, and %60 or %10 turns the totals back into
     * wheel digits.
     */
    private void updateTimeRange() {
        int startHour = (int) TimeUnit.MILLISECONDS.toHours(startTime);
        int endHour = (int) TimeUnit.MILLISECONDS.toHours(endTime);
        int curHour = (int) TimeUnit.MILLISECONDS.toHours(curTime);
        updateWheel(hourWheel, startHour, endHour, curHour);

        int startMinute = (int) TimeUnit.MILLISECONDS.toMinutes(startTime);
        int endMinute = (int) TimeUnit.MILLISECONDS.toMinutes(endTime);
        int curMinute = (int) TimeUnit.MILLISECONDS.toMinutes(curTime);
        // Example: start 65,300 ms, end 130,000 ms and cur 70,000 ms give hours 0/0/0 and minutes
        // 1/2/1. The current value is in the start hour and the range stays within one hour, so
        // the minute wheel runs 1..2 and shows 1.
        if (curHour == startHour) {
            if (curMinute < startMinute) {
                // Raising curTime by the missing minutes keeps the selection at or after the start
                // minute once the hour has landed on the start hour.
                curTime += TimeUnit.MINUTES.toMillis(startMinute - curMinute);
                curMinute = startMinute;
            }
            if (startHour == endHour) {
                updateWheel(minuteWheel, startMinute % 60, endMinute % 60, curMinute % 60);
            } else {
                updateWheel(minuteWheel, startMinute % 60, 59, curMinute % 60);
            }
        } else if (curHour == endHour) {
            if (curMinute > endMinute) {
                curTime -= TimeUnit.MINUTES.toMillis(curMinute - endMinute);
                curMinute = endMinute;
            }
            updateWheel(minuteWheel, 0, endMinute % 60, curMinute % 60);
        } else {
            updateWheel(minuteWheel, 0, 59, curMinute % 60);
        }

        int startSecond = (int) TimeUnit.MILLISECONDS.toSeconds(startTime);
        int endSecond = (int) TimeUnit.MILLISECONDS.toSeconds(endTime);
        int curSecond = (int) TimeUnit.MILLISECONDS.toSeconds(curTime);

        // Continuing the example: seconds are 65/130/70. The current value is in the start minute
        // but not the end minute, so the second wheel runs 5..59 and shows 10.
        if (curMinute == startMinute) {
            if (curSecond < startSecond) {
                curTime += TimeUnit.SECONDS.toMillis(startSecond - curSecond);
                curSecond = startSecond;
            }
            if (curMinute == endMinute) {
                updateWheel(secondWheel, startSecond % 60, endSecond % 60, curSecond % 60);
            } else {
                updateWheel(secondWheel, startSecond % 60, 59, curSecond % 60);
            }
        } else if (curMinute == endMinute) {
            if (curSecond > endSecond) {
                curTime -= TimeUnit.SECONDS.toMillis(curSecond - endSecond);
                curSecond = endSecond;
            }
            updateWheel(secondWheel, 0, endSecond % 60, curSecond % 60);
        } else {
            updateWheel(secondWheel, 0, 59, curSecond % 60);
        }

        // Tenths are the hundreds digit of the milliseconds. In the example, start 65,300 gives 3,
        // end gives 0 and cur gives 0; second 70 is neither bound, so the wheel runs 0..9 and
        // shows 0.
        int startTenth = (int) (startTime / 100) % 10;
        int endTenth = (int) (endTime / 100) % 10;
        int curTenth = (int) (curTime / 100) % 10; // curTime is the time in milliseconds
        if (curSecond == startSecond) {
            if (curTenth < startTenth) {
                curTime += (startTenth - curTenth) * 100;
                curTenth = startTenth;
            }
            if (startSecond == endSecond) {
                updateMs100Wheel(startTenth % 10, endTenth % 10, curTenth % 10);
            } else {
                updateMs100Wheel(startTenth % 10, 9, curTenth % 10);
            }
        } else if (curSecond == endSecond) {
            if (curTenth > endTenth) {
                curTime -= (curTenth - endTenth) * 100;
                curTenth = endTenth;
            }
            updateMs100Wheel(0, endTenth % 10, curTenth % 10);
        } else {
            updateMs100Wheel(0, 9, curTenth % 10);
        }
    }

    private void updateWheel(WheelView wheel, int minValue, int maxValue, int currentValue) {
        setupWheel(wheel, minValue, maxValue, currentValue, "%02d");
    }

    /**
     * Builds a fresh adapter over minValue..maxValue on each call, so a wheel's item index is the
     * value minus minValue; for example, range 5..59 with value 10 selects index 5. Ranges of four
     * or more values wrap around, and a single-value range such as 0..0 hours disables scrolling.
     */
    private void setupWheel(WheelView wheel, int minValue, int maxValue, int currentValue, String formatter) {
        WheelViewAdapter adapter = new NumericWheelAdapter(getContext(), minValue, maxValue, formatter, null);
        adapter.setItemWidth(itemWidth);
        adapter.setItemHeight(itemHeight);
        wheel.setViewAdapter(adapter);
        wheel.setCurrentItem(currentValue - minValue);
        if (maxValue - minValue >= 3) {
            wheel.setCyclic(true);
        } else {
            wheel.setCyclic(false);
        }

        if (maxValue == minValue) {
            wheel.setScrollEnable(false);
        } else {
            wheel.setScrollEnable(true);
        }
    }

    /**
     * Drops anything below 100 ms, so 70,456 becomes 70,400, matching the finest wheel.
     */
    public long getTime() {
        return curTime / 100 * 100;
    }

    /**
     * Called from TimePickerDialog.dismiss(). It releases each wheel and removes the shared scroll
     * listener, and leaves curTime untouched, so getTime still works afterwards.
     */
    public void detachWheels() {
        if (hourWheel != null) {
            hourWheel.release();
            hourWheel.removeScrollingListener(wheelScrollListener);
        }

        if (minuteWheel != null) {
            minuteWheel.release();
            minuteWheel.removeScrollingListener(wheelScrollListener);
        }

        if (secondWheel != null) {
            secondWheel.release();
            secondWheel.removeScrollingListener(wheelScrollListener);
        }

        if (ms100Wheel != null) {
            ms100Wheel.release();
            ms100Wheel.removeScrollingListener(wheelScrollListener);
        }
    }

    /**
     * An empty or inverted range collapses everything to zero. Otherwise curTime is clamped into
     * [start, end]: start 1,000, end 5,000 and cur 9,000 store cur 5,000. All three are stored
     * before updateTimeRange because it reads the fields, not these parameters.
     */
    public void setTimeRange(long startTime, long endTime, long curTime) {
        RecorderLog.logInfo(TAG, "startTime:" + startTime + " endTime:" + endTime + " curTime:" + curTime);

        if (startTime >= endTime) {
            startTime = 0L;
            endTime = 0L;
            curTime = 0L;
        }
        if (curTime < startTime) {
            curTime = startTime;
        } else if (curTime > endTime) {
            curTime = endTime;
        }

        this.startTime = startTime;
        this.endTime = endTime;
        this.curTime = curTime;

        updateTimeRange();
    }

    public void setOnTimeChangedListener(OnTimeChangedListener listener) {
        timeChangedListener = listener;
    }

    public void setOnTimeScrollingListener(OnTimeScrollingListener listener) {
        scrollingListener = listener;
    }
}
