package com.fenlerex.screen.recorder.videos.edit.timepicker.wheel;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

import app.core.WheelViewAdapter;

/**
 * A vertical wheel of text items: the current item sits in the middle in the selected size and
 * colour, its neighbours above and below. Dragging turns the wheel one item per item height and
 * tells the changing listeners; setCurrentItem moves it without telling them.
 */
public class WheelView extends View {
    private static final int VISIBLE_NEIGHBOURS = 2;

    private WheelViewAdapter adapter;
    private int currentItem;
    private boolean cyclic;
    private boolean scrollEnable = true;
    private int textNormalSize;
    private int textSelectSize;
    private int textNormalColor;
    private int textSelectColor;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final List<OnWheelChangedListener> changingListeners = new ArrayList<>();
    private final List<OnWheelScrollListener> scrollingListeners = new ArrayList<>();
    private float lastY;
    private float scrollOffset;
    private boolean scrolling;

    public WheelView(Context context) {
        this(context, null);
    }

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setTextAlign(Paint.Align.CENTER);
    }

    public void setViewAdapter(WheelViewAdapter adapter) {
        this.adapter = adapter;
        currentItem = Math.max(0, Math.min(currentItem, getItemsCount() - 1));
        invalidate();
    }

    public int getCurrentItem() {
        return currentItem;
    }

    public void setCurrentItem(int index) {
        int count = getItemsCount();
        if (count == 0) {
            return;
        }
        currentItem = cyclic ? ((index % count) + count) % count : Math.max(0, Math.min(index, count - 1));
        invalidate();
    }

    public void setCyclic(boolean cyclic) {
        this.cyclic = cyclic;
        invalidate();
    }

    public void setScrollEnable(boolean enable) {
        scrollEnable = enable;
    }

    public void setTextNormalTextSize(int size) {
        textNormalSize = size;
    }

    public void setTextSelectTextSize(int size) {
        textSelectSize = size;
    }

    public void setTextNormalColor(int color) {
        textNormalColor = color;
    }

    public void setTextSelectColor(int color) {
        textSelectColor = color;
    }

    public void addChangingListener(OnWheelChangedListener listener) {
        changingListeners.add(listener);
    }

    public void addScrollingListener(OnWheelScrollListener listener) {
        scrollingListeners.add(listener);
    }

    public void removeScrollingListener(OnWheelScrollListener listener) {
        scrollingListeners.remove(listener);
    }

    /** Ends a drag in progress and drops the changing listeners. */
    public void release() {
        finishScrolling();
        changingListeners.clear();
    }

    private int getItemsCount() {
        return adapter == null ? 0 : adapter.getItemsCount();
    }

    private int getItemHeight() {
        int height = adapter == null ? 0 : adapter.getItemHeight();
        return height > 0 ? height : Math.max(1, getHeight() / (VISIBLE_NEIGHBOURS * 2 + 1));
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled() || !scrollEnable || getItemsCount() == 0) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastY = event.getY();
                scrolling = true;
                for (OnWheelScrollListener listener : new ArrayList<>(scrollingListeners)) {
                    listener.onScrollingStarted(this);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                scrollOffset += event.getY() - lastY;
                lastY = event.getY();
                int itemHeight = getItemHeight();
                // dragging down brings the items above into the middle
                while (Math.abs(scrollOffset) >= itemHeight / 2f) {
                    int step = scrollOffset > 0 ? -1 : 1;
                    if (!turn(step)) {
                        scrollOffset = 0;
                        break;
                    }
                    scrollOffset += step * itemHeight;
                }
                invalidate();
                break;
            default:
                finishScrolling();
                break;
        }
        return true;
    }

    /** Moves one item and tells the listeners; false at an end of a wheel that does not wrap. */
    private boolean turn(int step) {
        int count = getItemsCount();
        int next = currentItem + step;
        if (cyclic) {
            next = (next + count) % count;
        } else if (next < 0 || next >= count) {
            return false;
        }
        int old = currentItem;
        currentItem = next;
        for (OnWheelChangedListener listener : new ArrayList<>(changingListeners)) {
            listener.onChanged(this, old, next);
        }
        return true;
    }

    private void finishScrolling() {
        scrollOffset = 0;
        invalidate();
        if (scrolling) {
            scrolling = false;
            for (OnWheelScrollListener listener : new ArrayList<>(scrollingListeners)) {
                listener.onScrollingFinished(this);
            }
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int count = getItemsCount();
        if (count == 0) {
            return;
        }
        int itemHeight = getItemHeight();
        float centerY = getHeight() / 2f + scrollOffset;
        for (int i = -VISIBLE_NEIGHBOURS; i <= VISIBLE_NEIGHBOURS; i++) {
            int index = currentItem + i;
            if (cyclic) {
                index = ((index % count) + count) % count;
            } else if (index < 0 || index >= count) {
                continue;
            }
            paint.setTextSize(i == 0 ? textSelectSize : textNormalSize);
            paint.setColor(i == 0 ? textSelectColor : textNormalColor);
            float baseline = centerY + i * itemHeight - (paint.descent() + paint.ascent()) / 2;
            canvas.drawText(adapter.getItemText(index), getWidth() / 2f, baseline, paint);
        }
    }
}
