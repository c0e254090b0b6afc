/*
 * Classifies a gesture from the events fed to update. It reports a long press, with one vibration,
 * once a move event arrives at least longPressTimeout ms after the down. It reports a drag once
 * the finger leaves the touch slop before that.
 */
package com.fenlerex.screen.recorder.videos.edit.activities.caption.multitrack;

import android.content.Context;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

import com.fenlerex.screen.recorder.utils.ViewUtils;

public class TouchTracker {
    private int downX, downY;
    private long downTime = 0;
    private boolean moved;
    private boolean longPressed;

    private long longPressTimeout = 500;

    public void update(Context context, MotionEvent e) {
        int slop = ViewConfiguration.get(context).getScaledTouchSlop();
        int x = (int) e.getX();
        int y = (int) e.getY();
        switch (e.getAction()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_POINTER_DOWN:
                downX = x;
                downY = y;
                downTime = System.currentTimeMillis();
                longPressed = false;
                break;
            case MotionEvent.ACTION_MOVE:
                // Both flags latch, so whichever is set first excludes the other.
                if (moved || longPressed) break;
                long currentTime = System.currentTimeMillis();
                // Time is checked before distance.
                if (currentTime - downTime >= longPressTimeout) {
                    longPressed = true;
                    ViewUtils.vibrateBriefly(context);
                    return;
                }
                if (Math.abs(downX - x) <= slop && Math.abs(downY - y) <= slop) break;
                moved = true;
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_POINTER_UP:
            case MotionEvent.ACTION_CANCEL:
                // longPressed is kept and cleared at the next down, so callers can still read it
                // during release.
                moved = false;
                downTime = 0;
                break;
        }
    }

    boolean isLongPressed() {
        return longPressed;
    }

    boolean isMoving() {
        return moved;
    }
}
