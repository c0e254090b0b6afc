package com.pelvorix.android.ui.addressbar;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/** The address bar: a broad bar is as wide as its segments, and a tap names the segment under it. */
@RunWith(RobolectricTestRunner.class)
public class AdvancedAddressBarTest {

    @Test
    public void tapOnASegmentTellsItsIndexAndTheCount() {
        AdvancedAddressBar bar = new AdvancedAddressBar(RuntimeEnvironment.getApplication(), Robolectric.buildAttributeSet().build());
        bar.setIsBroadMode(true);
        bar.setDisplayPaths("Internal storage", "Music", "Rock");
        List<int[]> clicks = new ArrayList<>();
        bar.setOnAddressBarClickListener((v, index, count) -> clicks.add(new int[]{index, count}));
        bar.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY));
        bar.layout(0, 0, bar.getMeasuredWidth(), 100);

        AddressBarStyle style = new AddressBarStyle(RuntimeEnvironment.getApplication(), bar);
        int first = style.measureItem("Internal storage");
        int second = style.measureItem("Music");
        int third = style.measureItem("Rock");
        assertEquals(first + second + third, bar.getMeasuredWidth());

        tap(bar, first + second / 2);
        tap(bar, first + second + third + 5);
        assertEquals(1, clicks.size());
        assertArrayEquals(new int[]{1, 3}, clicks.get(0));
    }

    private static void tap(View view, float x) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, 10, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 10, MotionEvent.ACTION_UP, x, 10, 0));
    }
}
