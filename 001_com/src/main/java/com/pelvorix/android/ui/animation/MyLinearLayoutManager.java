/*
 * Wraps a linear layout manager with one reusable smooth scroller whose speed can be set and read
 * back. Smooth scrolls start from that scroller, and it also supplies the scroll vector for a
 * target position.
 */
package com.pelvorix.android.ui.animation;

import android.content.Context;
import android.graphics.PointF;

import com.pelvorix.android.pop.app.log.WrapContentLinearLayoutManager;

public final class MyLinearLayoutManager extends WrapContentLinearLayoutManager {
    private SmoothScroller scroller;

    public MyLinearLayoutManager(Context context) {
        super(context);
        scroller = new SmoothScroller(context, this);
    }

    public void setScrollSpeed(float speed) {
        scroller.setSpeed(speed);
    }

    public void smoothScrollTo(int toPos) {
        // The same scroller instance is retargeted and restarted on each call, so a speed set
        // earlier carries over to every later scroll.
        scroller.setTargetPosition(toPos);
        this.startSmoothScroll(scroller);
    }

    public float getScrollSpeed() {
        return scroller.getSpeed();
    }

    @Override
    public PointF computeScrollVectorForPosition(int targetPosition) {
        return scroller.computeScrollVectorForPosition(targetPosition);
    }
}
