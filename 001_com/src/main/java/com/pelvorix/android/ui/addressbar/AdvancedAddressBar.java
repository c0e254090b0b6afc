package com.pelvorix.android.ui.addressbar;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

/**
 * The address bar: a row of path segments that AddressBarStyle draws. A tap on a segment tells
 * the click listener its index and the number of segments, a long press the long-click listener.
 * In broad mode every segment is shown and the bar is as wide as they are (it sits in a
 * horizontal scroll view); else it fills its place and shows at most the last two.
 */
public class AdvancedAddressBar extends View {

    public interface OnAddressBarClickListener {
        void onAddressBarClick(View v, int index, int count);
    }

    public interface OnAddressBarLongClickListener {
        void onAddressBarLongClick(View v, int index, int count);
    }

    private final AddressBarStyle style;
    private final GestureDetector gestureDetector;
    private String[] displayPaths = new String[0];
    private boolean broadMode;
    private boolean screenSwitching;
    private OnAddressBarClickListener clickListener;
    private OnAddressBarLongClickListener longClickListener;

    public AdvancedAddressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        style = new AddressBarStyle(context, this);
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                int index = getIndexAt(e.getX());
                if (index >= 0 && clickListener != null) {
                    clickListener.onAddressBarClick(AdvancedAddressBar.this, index, displayPaths.length);
                }
                return true;
            }

            @Override
            public void onLongPress(MotionEvent e) {
                int index = getIndexAt(e.getX());
                if (index >= 0 && longClickListener != null) {
                    longClickListener.onAddressBarLongClick(AdvancedAddressBar.this, index, displayPaths.length);
                }
            }
        });
    }

    /** Shows the segments of the path, the root as "/". */
    public void setCurrentPath(String path) {
        java.util.List<String> parts = new java.util.ArrayList<>();
        if (path != null && path.startsWith("/")) {
            parts.add("/");
        }
        if (path != null) {
            for (String part : path.split("/")) {
                if (!part.isEmpty()) {
                    parts.add(part);
                }
            }
        }
        setDisplayPaths(parts.toArray(new String[0]));
    }

    /** The labels of the segments, first to last; the last is the place shown. */
    public void setDisplayPaths(String... paths) {
        displayPaths = paths == null ? new String[0] : paths;
        style.clearCache();
        style.setLabels(displayPaths, 0);
        style.setSelectedIndex(displayPaths.length - 1);
        requestLayout();
        invalidate();
    }

    public void setDrawableRes(AddressBarStyle.AddressBarDrawables drawables) {
        style.applyStyle(drawables);
        style.clearCache();
        requestLayout();
        invalidate();
    }

    /** In broad mode all segments show, at their own widths. */
    public void setIsBroadMode(boolean broad) {
        broadMode = broad;
        style.setFixedWidth(broad);
        style.setLeftAligned(broad);
        requestLayout();
        invalidate();
    }

    /** Shows the turning loading icon at the right end while the place loads. */
    public void setIsLoading(boolean loading) {
        style.setIconVisible(loading);
        invalidate();
    }

    /** While the screen switches, the bar is not redrawn. */
    public void setIsScreenSwitching(boolean switching) {
        screenSwitching = switching;
        if (!switching) {
            invalidate();
        }
    }

    public void setOnAddressBarClickListener(OnAddressBarClickListener listener) {
        clickListener = listener;
    }

    public void setOnAddressBarLongClickListener(OnAddressBarLongClickListener listener) {
        longClickListener = listener;
    }

    public int getMeasureHeight() {
        return getMeasuredHeight();
    }

    /**
     * The segment under x, or -1: the segments lie side by side from the left, each as wide as
     * AddressBarStyle measures it with its padding.
     */
    int getIndexAt(float x) {
        int end = 0;
        for (int i = 0; i < displayPaths.length; i++) {
            end += style.measureItem(displayPaths[i]) + style.getItemPadding();
            if (x < end) {
                return i;
            }
        }
        return -1;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (broadMode && MeasureSpec.getMode(widthMeasureSpec) != MeasureSpec.EXACTLY) {
            int width = Math.max(style.getTotalWidth(), getSuggestedMinimumWidth());
            setMeasuredDimension(width, getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec));
            return;
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return gestureDetector.onTouchEvent(event) || super.onTouchEvent(event);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (!screenSwitching) {
            style.drawFrame(canvas);
        }
    }
}
