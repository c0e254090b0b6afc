/*
 * Scroll view that reports whether its content is at the bottom, at the top or in between, checked
 * 200 ms after each finger lift. getView must be called once the single child exists: it stores
 * the child and installs the touch listener and handler, so nothing is reported before that call.
 * A static helper scrolls any view so that a child's bottom is visible.
 */
package com.pelvorix.android.pop.esclasses;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ScrollView;

public class ESScrollView extends ScrollView {

    private Handler handler;
    private View child;
    private ScrollListener listener;
    OnTouchListener touchListener = new OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            if (event.getAction() == MotionEvent.ACTION_UP) {
                if (child != null && listener != null)
                    handler.sendMessageDelayed(handler.obtainMessage(1), 200);
            }
            // Returning false leaves the touch to ScrollView, so scrolling and flinging still
            // work.
            return false;
        }
    };

    public ESScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    private void initListeners() {
        setOnTouchListener(touchListener);
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                if (msg.what == 1) {
                    int scrollY = getScrollY();
                    int height = getHeight();
                    int childHeight = child.getMeasuredHeight();
                    // Bottom is tested first, so content no taller than the view reports bottom
                    // even at scroll 0. For a 1000-pixel child in a 400-pixel view, scrollY 600 is
                    // bottom, 0 is top and 300 is scrolling.
                    if (childHeight <= scrollY + height) {
                        if (listener != null)
                            listener.onReachBottom();
                    } else if (scrollY == 0) {
                        if (listener != null)
                            listener.onReachTop();
                    } else {
                        if (listener != null)
                            listener.onScrolling();
                    }
                }
            }
        };
    }

    public static void scrollToBottom(final View scrollView, final View child) {
        // Posting defers the scroll until pending layout has run, so the heights are measured. The
        // offset is clamped to 0 when the child is shorter than the view.
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                if (scrollView == null || child == null)
                    return;
                int offset = child.getMeasuredHeight() - scrollView.getHeight();
                if (offset < 0) {
                    offset = 0;
                }
                scrollView.scrollTo(0, offset);
            }
        });
    }

    public void getView() {
        this.child = getChildAt(0);
        if (child != null) {
            initListeners();
        }
    }

    public void setOnScrollListener(ScrollListener listener) {
        this.listener = listener;
    }

    public static interface ScrollListener {
        void onScrolling();

        void onReachBottom();

        void onReachTop();
    }
}
