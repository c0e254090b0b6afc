/*
 * ViewPager whose paging can be turned off and whose height can follow its tallest child. When
 * scrollable is false, both touch handlers return false without reaching ViewPager, so swipes pass
 * through. When wrapContent is true, onMeasure works out the height before the normal measure
 * runs.
 */
package com.fenlerex.screen.recorder.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

import app.core.DebugFlags;

public class DuRecorderViewPager extends ViewPager {

    private boolean scrollable = true;
    private boolean wrapContent = false;

    public DuRecorderViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        try {
            // The && short-circuits, so ViewPager never sees the event while scrolling is off.
            // IllegalArgumentException and IllegalStateException from ViewPager are caught and the
            // event is reported as not handled, with the trace printed only when
            // DebugFlags.debugEnabled is set.
            return scrollable && super.onInterceptTouchEvent(event);
        } catch (IllegalArgumentException | IllegalStateException e) {
            if (DebugFlags.debugEnabled) {
                e.printStackTrace();
            }
            return false;
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (wrapContent) {
            int height = 0;
            for (int i = 0; i < getChildCount(); i++) {
                View child = getChildAt(i);
                // Each child is measured with an UNSPECIFIED height to get its natural height, and
                // the largest becomes an EXACTLY spec: children of 120 and 340 pixels give an
                // exact 340.
                child.measure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
                int childHeight = child.getMeasuredHeight();
                if (childHeight > height) {
                    height = childHeight;
                }
            }
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        try {
            return scrollable && super.onTouchEvent(event);
        } catch (IllegalArgumentException | IllegalStateException e) {
            if (DebugFlags.debugEnabled) {
                e.printStackTrace();
            }
            return false;
        }
    }

    public void setScrollable(boolean scrollable) {
        this.scrollable = scrollable;
    }

    /**
     * Takes effect at the next measure pass; this setter does not request a new layout itself.
     */
    public void setWrapContent(boolean wrapContent) {
        this.wrapContent = wrapContent;
    }
}
