/*
 * Makes a ViewPager animate every page change over the same fixed time. attachToPager swaps this
 * Scroller into the pager, and both startScroll overloads then replace any requested duration with
 * the duration field (1200 ms).
 */
package com.pelvorix.android.pop.app.openscreenad;

import android.content.Context;
import android.widget.Scroller;

import androidx.viewpager.widget.ViewPager;

import java.lang.reflect.Field;

public class FixedDurationScroller extends Scroller {

    private int duration = 1200;

    public FixedDurationScroller(Context context) {
        super(context);
    }

    /**
     * 通过反射替换 ViewPager 的 mScroller，使翻页使用固定时长
     * @param viewPager
     */
    public void attachToPager(ViewPager viewPager) {
        try {
            // If the field lookup or assignment fails, the exception is only printed and the pager
            // keeps its own scroller with its normal timing.
            Field mScrollerField = ViewPager.class.getDeclaredField("mScroller");
            mScrollerField.setAccessible(true);
            mScrollerField.set(viewPager, this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    @Override
    public void startScroll(int startX, int startY, int dx, int dy, int duration) {
        super.startScroll(startX, startY, dx, dy, this.duration);
    }

    @Override
    public void startScroll(int startX, int startY, int dx, int dy) {
        super.startScroll(startX, startY, dx, dy, this.duration);
    }
}
