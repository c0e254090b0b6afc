package com.fenlerex.screen.recorder.videos.edit.timepicker;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import app.core.DimenRes;
import app.core.ViewIds;
import com.fenlerex.screen.recorder.videos.edit.timepicker.wheel.WheelView;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Picking a caption or picture time: the time is kept in its range and follows the wheels the user turns. */
@RunWith(RobolectricTestRunner.class)
public class TimePickerViewTest {
    public static void turn(WheelView wheel, int items) {
        // the item height the picker gives its wheels
        float step = wheel.getResources().getDimensionPixelSize(DimenRes.durec_time_pick_height);
        long now = SystemClock.uptimeMillis();
        wheel.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 200, 0));
        wheel.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, 10, 200 - items * step, 0));
        wheel.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 10, 200 - items * step, 0));
    }

    @Test
    public void timeStaysInRangeAndFollowsTheWheels() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        TimePickerDialog dialog = new TimePickerDialog(activity);
        final long[] confirmed = {-1};
        dialog.setOnTimeConfirmListener(time -> confirmed[0] = time);
        // 1:05.0 to 3:10.0, asked for 0:10 -> the start
        dialog.setTime(65_000, 190_000, 10_000);
        dialog.show();
        TimePickerView picker = (TimePickerView) dialog.findViewById(ViewIds.time_picker_view);
        final int[] changes = {0};
        picker.setOnTimeChangedListener(() -> changes[0]++);
        assertEquals(65_000, picker.getTime());

        WheelView minutes = (WheelView) picker.findViewById(ViewIds.time_minute);
        WheelView seconds = (WheelView) picker.findViewById(ViewIds.time_second);
        turn(minutes, 2);
        assertEquals(185_000, picker.getTime());
        assertEquals(2, changes[0]);
        // at the last minute the seconds wheel ends at 10: six turns from 5 go round to 0
        turn(seconds, 6);
        dialog.findViewById(ViewIds.pos_btn).performClick();
        assertEquals(180_000, confirmed[0]);
    }
}
