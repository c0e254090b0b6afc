/*
 * Scroll view that reports each scroll change to an optional listener and, on request, polls the
 * vertical offset every 500 ms until two samples match, then reports that scrolling stopped.
 * scheduleScrollCheck and the polling runnable share scrollLock, lastScrollY and
 * scrollCheckPending, so only one poll chain starts at a time.
 */
package com.pelvorix.android.pop.app.editor;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ScrollView;

public class ObservableScrollView extends ScrollView {
	public interface ScrollListener {
		void onScrollPositionChanged(
				ObservableScrollView observableScrollView, int x, int y,
				int oldx, int oldy);

		void onScrollStopped();
	}

	private ScrollListener scrollListener = null;

	public ObservableScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	private int lastScrollY;
	private int scrollDelay = 500;
	private Object scrollLock = new Object();

	/**
	 * Starts polling the scroll position until it stops changing.
	 */
	public void scheduleScrollCheck() {
		synchronized (scrollLock) {
			// Ignores the request while a poll chain is pending, so repeated calls do not post
			// duplicate checkers.
			if (scrollCheckPending == false) {
				lastScrollY = getScrollY();
				postDelayed(scrollChecker, scrollDelay);
				scrollCheckPending = true;
			}
		}
	}

	private boolean scrollCheckPending = false;

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// An IllegalArgumentException from the framework's intercept handling is swallowed and the
		// event reported as not intercepted; onTouchEvent does the same for touch handling.
		try {
			return super.onInterceptTouchEvent(ev);
		} catch (IllegalArgumentException e) {
			return false;
		}
	}

	@Override
	protected void onScrollChanged(int x, int y, int oldx, int oldy) {
		super.onScrollChanged(x, y, oldx, oldy);
		if (scrollListener != null) {
			scrollListener.onScrollPositionChanged(this, x, y, oldx, oldy);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		try {
			return super.onTouchEvent(ev);
		} catch (IllegalArgumentException e) {
			return false;
		}
	}

	private Runnable scrollChecker = new Runnable() {
		@Override
		public void run() {
			synchronized (scrollLock) {
				int newPosition = getScrollY();
				// Equal samples mean the view stopped; for example, 120 then 180 reposts with
				// lastScrollY set to 180, and a following 180 ends the chain.
				if (lastScrollY - newPosition == 0) {
					if (scrollListener != null) {
						scrollListener.onScrollStopped();
						scrollCheckPending = false;
					}
				} else {
					lastScrollY = getScrollY();
					postDelayed(scrollChecker, scrollDelay);
				}
			}
		}
	};

	public void setScrollViewListener(ScrollListener scrollListener) {
		this.scrollListener = scrollListener;
	}
}
