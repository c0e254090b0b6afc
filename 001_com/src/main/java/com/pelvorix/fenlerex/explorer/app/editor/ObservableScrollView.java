/*
 * A ScrollView that forwards every scroll-offset change to a listener and, on request, detects
 * when scrolling has stopped by polling. startScrollCheck takes a first scrollY sample and
 * schedules scrollCheckRunnable. The runnable keeps rescheduling itself every scrollStopDelay
 * milliseconds while the position still differs, then reports onScrollStopped. lock guards
 * checkScheduled and lastScrollY, which both the caller and the runnable use.
 */
package com.pelvorix.fenlerex.explorer.app.editor;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ScrollView;

public class ObservableScrollView extends ScrollView {
    /**
     * Keeps repeated startScrollCheck calls from queuing more than one poll.
     */
    private boolean checkScheduled = false;
    private int lastScrollY;
    private Object lock = new Object();
    private ScrollListener scrollListener = null;
    private Runnable scrollCheckRunnable = new Runnable() {
        @Override
        public void run() {
            synchronized (ObservableScrollView.this.lock) {
                int scrollY = ObservableScrollView.this.getScrollY();
                if (ObservableScrollView.this.lastScrollY - scrollY != 0) {
                    ObservableScrollView.this.lastScrollY = ObservableScrollView.this.getScrollY();
                    // Example with the 500 ms delay: a check started at scrollY 0 sees 300 at 500
                    // ms, stores it and polls again, then sees 300 at 1000 ms and reports the
                    // stop.
                    ObservableScrollView.this.postDelayed(ObservableScrollView.this.scrollCheckRunnable, (long) ObservableScrollView.this.scrollStopDelay);
                } else if (ObservableScrollView.this.scrollListener != null) {
                    ObservableScrollView.this.scrollListener.onScrollStopped();
                    ObservableScrollView.this.checkScheduled = false;
                }
            }
        }
    };
    private int scrollStopDelay = 500;

    public interface ScrollListener {
        void onScrollStopped();

        void onScrolled(ObservableScrollView observableScrollView, int l, int t, int oldl, int oldt);
    }

    public ObservableScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void startScrollCheck() {
        synchronized (this.lock) {
            if (!this.checkScheduled) {
                this.lastScrollY = getScrollY();
                postDelayed(this.scrollCheckRunnable, (long) this.scrollStopDelay);
                this.checkScheduled = true;
            }
        }
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (this.scrollListener != null) {
            this.scrollListener.onScrolled(this, l, t, oldl, oldt);
        }
    }

    public void setScrollViewListener(ScrollListener listener) {
        this.scrollListener = listener;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // An IllegalArgumentException from the framework's touch handling is treated as not
        // intercepted instead of crashing.
        try {
            return super.onInterceptTouchEvent(ev);
        } catch (IllegalArgumentException e) {
            return false;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        try {
            // Same guard here: the event is then reported as not handled.
            return super.onTouchEvent(ev);
        } catch (IllegalArgumentException e) {
            return false;
        }
    }
}
