/*
 * Horizontally paged container that lets the user drag between its children with a finger and can
 * loop from the last page back to the first. Children sit side by side in one scrolled strip. When
 * looping, the strip starts one page in, so an end view can be moved into the empty slot before
 * the first page or after the last while a drag crosses an end. The touch handlers drag the strip
 * and, on release, pick a target screen from velocity or position. smoothScrollToScreen starts the
 * Scroller, and computeScroll drives it, wraps out-of-range targets, restores moved views and
 * notifies the OnScreenSwitchListener.
 */
package com.pelvorix.android.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.animation.Interpolator;
import android.widget.Scroller;
import android.widget.ViewAnimator;

import com.pelvorix.android.pop.view.FileExplorerActivity;

import app.core.WindowList;

public class RealViewSwitcher extends ViewAnimator {

	/**
	 * Quintic ease-out: (t-1)^5+1 maps 0 to 0, 1 to 1 and 0.5 to 0.96875, so a scroll covers most
	 * of its distance early and slows near the end.
	 */
	private static final Interpolator scrollInterpolator = new Interpolator() {
		public float getInterpolation(float t) {
			t -= 1.0f;
			return t * t * t * t * t + 1;
		}
	};

	private float lastTouchX;
	private float lastTouchY;

	protected Scroller scroller;
	public int touchSlop;
	private float maxFlingVelocity;
	/**
	 * Pointer followed during a drag; reset to -1 on up and cancel, and a move whose pointer is
	 * not found is not intercepted.
	 */
	private int activePointerId = -1;
	private VelocityTracker velocityTracker;
	private int touchState = TOUCH_STATE_RESTING;

	protected int currentScreen = 0;
	/**
	 * Target of the running smooth scroll, possibly -1 or screenCount for a wrap; -2 means no
	 * scroll awaits settling.
	 */
	protected int pendingScreen = -2;
	/**
	 * Last index sent to onScreenSwitched; -2 makes the next settle notify, and it is reset
	 * whenever children are added or removed.
	 */
	private int lastNotifiedScreen = -2;

	private boolean firstLayout = true;

	private int pageWidth = 0;
	private int screenCount = 0;

	private static final int TOUCH_STATE_RESTING = 0;
	private static final int TOUCH_STATE_SCROLLING = 1;
	/**
	 * Screen nearest the middle of the viewport during a drag, updated only while a listener is
	 * set.
	 */
	private int lastSelectedScreen = -1;
	private Context context = null;

	private boolean loopEnabled = true;
	private boolean allowLeftScroll = true;
	private boolean allowRightScroll = true;
	protected boolean canLoop = true;
	/**
	 * Set while an end view sits outside its normal slot for looping; restoreFirstView and
	 * restoreLastView clear them.
	 */
	private boolean lastViewMovedToStart = false;
	private boolean firstViewMovedToEnd = false;
	/**
	 * Set on add or remove so the next onMeasure recounts children.
	 */
	private boolean needsRelayout = true;

	private boolean switchControllable = false;
	/**
	 * True from the start of a drag until computeScroll settles; with switchControllable set it
	 * makes down and up events be consumed instead of starting a new gesture.
	 */
	private boolean isSwitching = false;
	protected OnScreenSwitchListener listener = null;
	/**
	 * Widths in pixels at the left and right sides where a gesture that goes down there is
	 * ignored; set by setSlideRange.
	 */
	private int leftEdge = -1;
	private int rightEdge = -1;

	/**
	 * X of the latest down event; every later event of the gesture is checked against the edges
	 * with it.
	 */
	float touchDownX = -1;
	private boolean rightSlideLock = false;
	private boolean leftSlideLock = false;

	public RealViewSwitcher(Context context, AttributeSet attrs) {
		super(context, attrs);

		this.context = context;
		initScroller();
	}

	/**
	 * Caches the child count and turns looping off below two children; it only turns looping back
	 * on when loopEnabled is set.
	 */
	private void updateChildCount() {
		screenCount = getChildCount();
		if (screenCount < 2) {
			canLoop = false;
		} else if (loopEnabled) {
			canLoop = true;
		}
	}

	/**
	 * Scroll X that shows a screen. When looping, the strip starts one page in: with pageWidth 100
	 * and three children, screen 0 is at 100, screen 2 at 300, screen -1 at 0 and screen 3 at 400,
	 * the slots that the moved end views fill.
	 */
	private int getScreenX(int screen) {
		if (screen < 0) {
			return 0;
		} else if (screen >= screenCount) {
			return (screen + 1) * pageWidth;
		} else {
			return screen * pageWidth + (canLoop ? pageWidth : 0);
		}
	}

	@SuppressLint("NewApi")
	private void initScroller() {
		scroller = new Scroller(getContext(), scrollInterpolator);
		final ViewConfiguration configuration = ViewConfiguration.get(getContext());
		touchSlop = configuration.getScaledTouchSlop();
		maxFlingVelocity = configuration.getScaledMaximumFlingVelocity();
	}

	/**
	 * Places the first child just right of the last screen so dragging past the end shows it; with
	 * width 100 and three children it is laid at 400 to 500.
	 */
	private void moveFirstViewToEnd() {
		View child = getChildAt(0);
		if (child == null) {
			return;
		}
		child.layout(getScreenX(screenCount - 1) + child.getWidth(), child.getTop(), getScreenX(screenCount - 1)
				+ 2 * child.getWidth(), child.getBottom());
		firstViewMovedToEnd = true;
	}

	/**
	 * Places the last child in the empty slot at x 0 so dragging before screen 0 shows it.
	 */
	private void moveLastViewToStart() {
		View child = getChildAt(screenCount - 1);
		if (child == null) {
			return;
		}
		child.layout(0, child.getTop(), child.getWidth(), child.getBottom());
		lastViewMovedToStart = true;
	}

	/**
	 * Returns the first child to its looping slot at pageWidth.
	 */
	private void restoreFirstView() {
		View child = getChildAt(0);
		if (child == null) {
			return;
		}
		child.layout(pageWidth, child.getTop(), pageWidth + child.getWidth(), child.getBottom());
		firstViewMovedToEnd = false;
	}

	/**
	 * Returns the last child to its own screen position, getScreenX(screenCount - 1).
	 */
	private void restoreLastView() {
		View child = getChildAt(screenCount - 1);
		if (child == null) {
			return;
		}
		child.layout(getScreenX(screenCount - 1), child.getTop(),
				getScreenX(screenCount - 1) + child.getWidth(), child.getBottom());
		lastViewMovedToStart = false;
	}

	@Override
	public void addView(View child) {
		// Index -1 appends, and the call goes through the overriding addView below so the count
		// and layout are refreshed.
		addView(child, -1);
	}

	@Override
	public void computeScroll() {
		// While the Scroller runs, each frame scrolls to its current offset and asks for another
		// redraw; once it stops, a pending target is committed.
		if (scroller.computeScrollOffset()) {
			scrollTo(scroller.getCurrX(), scroller.getCurrY());
			postInvalidate();
		} else if (pendingScreen != -2) {
			currentScreen = pendingScreen;
			int newScreen = -1;
			// set when the scroll went past either end and has to wrap around
			boolean wrapped = true;
			// A target of -1 or screenCount means the scroll ended on a moved end view, so the
			// real screen is the one at the opposite end.
			if (currentScreen < 0) {
				newScreen = screenCount - 1;
			} else if (currentScreen >= screenCount) {
				newScreen = 0;
			} else {
				wrapped = false;
			}

			// End views go back to their normal slots before the jump so the wrapped screen shows
			// its own child.
			if (firstViewMovedToEnd) {
				restoreFirstView();
			}
			if (lastViewMovedToStart) {
				restoreLastView();
			}
			if (wrapped) {
				// Jumps without animation to the real screen; this also sets currentScreen, so the
				// listener below receives an in-range index.
				scrollToScreen(newScreen, false);
			}
			if (listener != null) {
				listener.onScreenSettled(currentScreen);
				// onScreenSettled fires after every finished smooth scroll, onScreenSwitched only
				// when the index differs from the last one sent.
				if (lastNotifiedScreen != currentScreen) {
					lastNotifiedScreen = currentScreen;
					listener.onScreenSwitched(currentScreen);
				}
			}

			pendingScreen = -2;
			this.isSwitching = false;
		}
	}

	public int getCurrentChildIndex() {
		return getCurrentScreen();
	}

	public int getCurrentScreen() {
		return currentScreen;
	}

	/**
	 * Takes the window list from the hosting FileExplorerActivity; any other context gets a new,
	 * separate WindowList on each call.
	 */
	public WindowList getWindowListManager() {
		if (this.context instanceof FileExplorerActivity) {
			return ((FileExplorerActivity) this.context).getWindowList();
		}
		return new WindowList();
	}

	public void setAllowLeftScroll(boolean allowLeftScroll) {
		this.allowLeftScroll = allowLeftScroll;
	}

	/**
	 * Applies immediately even with fewer than two children; the next updateChildCount or
	 * onMeasure turns looping off again in that case.
	 */
	public void setLoopEnabled(boolean enabled) {
		loopEnabled = enabled;
		canLoop = loopEnabled;
	}

	public void setAllowRightScroll(boolean allowRightScroll) {
		this.allowRightScroll = allowRightScroll;
	}

	public boolean isLeftSlideLocked() {
		return this.leftSlideLock;
	}

	public boolean isRightSlideLocked() {
		return this.rightSlideLock;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// 不准翻到别的页面的情况
		if (getChildCount() == 1) {
			return false;
		}

		/*
		 * This method JUST determines whether we want to intercept the motion.
		 * If we return true, onTouchEvent will be called and we do the actual
		 * scrolling there.
		 */

		int action = ev.getAction();

		if (velocityTracker == null) {
			velocityTracker = VelocityTracker.obtain();
			velocityTracker.clear();
		}
		velocityTracker.addMovement(ev);

		float x = ev.getX();

		if (action == MotionEvent.ACTION_DOWN) {
			touchDownX = x;
		}

		// A gesture that went down inside the left or right excluded strip is never intercepted;
		// with the default edges of -1, a down at x 0 or at the full width is still handled.
		if (touchDownX <= this.leftEdge) // LEFT EDGE STUFF
		{
			return false;

		}

		if (touchDownX >= (this.getWidth() - this.rightEdge)) {
			// RIGHT EDGE STUFF

			return false;
		}

		final int action1 = action & MotionEvent.ACTION_MASK;
		switch (action1) {
		case MotionEvent.ACTION_MOVE:

			final int pointerIndex = ev.findPointerIndex(activePointerId);
			if (pointerIndex == -1) {
				return false;
			}
			final float x1 = ev.getX(pointerIndex);
			final int dx = (int) Math.abs(x1 - lastTouchX);
			// Slide locks refuse moves in their direction: the right lock blocks finger movement
			// to the right, the left lock movement to the left.
			if (this.isRightSlideLocked() && x1 > this.lastTouchX) {
				return false;
			}

			if (this.isLeftSlideLocked() && x1 < this.lastTouchX) {
				return false;
			}

			final int yDiff = (int) Math.abs(ev.getY(pointerIndex) - lastTouchY);
			// Only a mostly horizontal single-finger move longer than the touch slop starts a
			// drag; with slop 16, dx 20 and dy 25 it does not.
			boolean xMoved = dx > touchSlop && dx >= yDiff;

			if (xMoved && ev.getPointerCount() == 1) {
				// Scroll if the user moved far enough along the X axis
				touchState = TOUCH_STATE_SCROLLING;
				if (listener != null) {
					listener.onScrollStarted(currentScreen);
				}
				this.isSwitching = true;
				break;
			} else {
				// A move that does not start a drag while the strip rests between pages snaps it
				// to the nearest screen.
				int scrollX = getScrollX() % getWidth();
				if (scrollX != 0) {
					snapToNearestScreen();
				}
			}

			break;

		case MotionEvent.ACTION_DOWN:
			// While a switch is animating and switchControllable is set, the down is intercepted
			// before the running scroll could be aborted, so the switch keeps going.
			if (this.switchControllable && this.isSwitching) {
				return true;
			}

			// Remember location of down touch
			final float x2 = ev.getX();
			final float y2 = ev.getY();
			lastTouchX = x2;
			lastTouchY = y2;
			activePointerId = ev.getPointerId(0);

			// Stop a running scroll animation
			if (!scroller.isFinished()) {
				scroller.abortAnimation();
				this.isSwitching = false;
			}
			touchState = TOUCH_STATE_RESTING;

			break;

		case MotionEvent.ACTION_CANCEL:
		case MotionEvent.ACTION_UP:
			if (this.switchControllable && this.isSwitching) {
				return true;
			}

			touchState = TOUCH_STATE_RESTING;
			// Up or cancel ends tracking: the pointer id and velocity tracker are released until
			// the next gesture.
			activePointerId = -1;
			if (velocityTracker != null) {
				velocityTracker.recycle();
				velocityTracker = null;
			}
			break;
		}

		/*
		 * The only time we want to intercept motion events is if we are in the
		 * drag mode.
		 */
		return touchState != TOUCH_STATE_RESTING;
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		// Lays children side by side from x pageWidth when looping, leaving slot 0 for the moved
		// last view, or from 0 otherwise, each at its measured size with top 0; every child is
		// made visible so all pages show in the strip.
		int x = canLoop ? pageWidth : 0;

		int count = getChildCount();
		for (int i = 0; i < count; i++) {
			View child = getChildAt(i);
			if (child == null) {
				continue;
			}
			child.setVisibility(View.VISIBLE);
			int childWidth = child.getMeasuredWidth();
			int childHeight = child.getMeasuredHeight();

			child.layout(x, 0, x + childWidth, childHeight);
			x += childWidth;
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		try {
			int oldWidth = pageWidth;

			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
			// Page width is the width given by the parent's spec; every screen position scales
			// with it.
			pageWidth = MeasureSpec.getSize(widthMeasureSpec);

			// Looping needs at least two children; the cached screenCount is consulted only when
			// no recount is pending.
			if (getChildCount() < 2) {
				canLoop = false;
			} else if (!needsRelayout && (screenCount < 2)) {
				canLoop = false;
			}

			if (needsRelayout) {
				needsRelayout = false;
				updateChildCount();
			}

			// On the first measure, or when the width changes, the scroll is reset so the current
			// screen lines up with the new page width; screen 1 with looping moves from 200 to 400
			// when the width goes from 100 to 200.
			if (firstLayout || (oldWidth != pageWidth)) {
				scrollTo(getScreenX(currentScreen), 0);
				firstLayout = false;
			}
		} catch (NullPointerException ex) {
		}
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);

		// These two jumps are the computeScroll wraps, from slot 0 to the last screen and from the
		// slot past the end to screen 0, so they are not reported as scrolling; with width 100 and
		// three children, 0 to 300 or 400 to 100.
		boolean screenInTransition = (l == pageWidth * screenCount && oldl == 0)
				|| (l == pageWidth && oldl == pageWidth * (screenCount + 1));

		if (listener != null && !screenInTransition) {
			final int x = getScreenX(currentScreen);
			final int w = getWidth();
			if (w == 0) {
				return;
			}
			// Offset from the current screen in pages: screen 1 at x 200 with width 100 and scroll
			// 250 gives 0.5, negative when dragged left of it.
			final float position = (l - x) / (float) w;
			if (!Float.isNaN(position)) { // Sometimes position is NaN,
				// and we don't want the
				// listener to receive NaN
				// position values.
				listener.onScroll(currentScreen, position);
			}
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (velocityTracker == null) {
			velocityTracker = VelocityTracker.obtain();
		}
		velocityTracker.addMovement(ev);

		final int action = ev.getAction();
		float x = ev.getX();

		if (action == MotionEvent.ACTION_DOWN) {
			touchDownX = x;
		}

		if (touchDownX <= this.leftEdge) {
			// LEFT EDGE STUFF

			return false;

		}

		if (touchDownX >= (this.getWidth() - this.rightEdge)) {
			// RIGHT EDGE STUFF

			return false;
		}

		switch (action) {
		case MotionEvent.ACTION_DOWN:

			if (this.switchControllable && this.isSwitching) {
				lastSelectedScreen = currentScreen;
				return true;
			}

			lastSelectedScreen = currentScreen;
			break;

		case MotionEvent.ACTION_MOVE:
			// Here a drag starts on horizontal distance alone; unlike the intercept path, vertical
			// movement is not compared.
			if (touchState != TOUCH_STATE_SCROLLING) {
				final float deltaX = x - lastTouchX;
				final int xMoved = (int) Math.abs(deltaX);
				if (this.isRightSlideLocked() && x > this.lastTouchX) {
					return false;
				}

				if (this.isLeftSlideLocked() && x < this.lastTouchX) {
					return false;
				}

				final boolean xPaged = xMoved > touchSlop;

				if (xPaged) {
					touchState = TOUCH_STATE_SCROLLING;
					if (listener != null) {
						listener.onScrollStarted(currentScreen);
					}
					isSwitching = true;
				}
			}

			if (touchState == TOUCH_STATE_SCROLLING) {
				// Positive deltaX means the finger moved left, so the strip scrolls right toward
				// later screens.
				final int deltaX = (int) (lastTouchX - x);
				lastTouchX = x;

				int scrollX = getScrollX();
				int newScrollX = scrollX + deltaX;

				// allowLeftScroll and allowRightScroll forbid moving past the current screen's
				// position in that direction; the move is consumed without scrolling.
				int limit = this.getScreenX(this.currentScreen);

				if ((newScrollX < limit) && !allowLeftScroll) {
					return true;
				}

				if ((newScrollX > limit) && !allowRightScroll) {
					return true;
				}

				if (deltaX < 0) {

					// Scrolling left never goes below x 0: max clamps scrollX 30 with deltaX -50
					// to a move of -30. With looping, entering the slot before screen 0 brings the
					// last view there, and moving back between screens 0 and 1 returns the first
					// view if it was moved to the end.
					if (scrollX > 0) {
						if (canLoop) {
							if (newScrollX < getScreenX(0)) {
								if (!lastViewMovedToStart) {
									moveLastViewToStart();
								}
							} else if (newScrollX < getScreenX(1)) {
								if (firstViewMovedToEnd) {
									restoreFirstView();
								}
							}
						}
						scrollBy(Math.max(-scrollX, deltaX), 0);
					}
				} else if (deltaX > 0) {
					// Mirror of the left case: past the last screen the first view moves to the
					// end, and back near the second-to-last screen the last view returns to its
					// own slot.
					if (canLoop) {
						if (newScrollX > getScreenX(screenCount - 1)) {
							if (!firstViewMovedToEnd) {
								moveFirstViewToEnd();
							}
						} else if (newScrollX > getScreenX(screenCount - 1)
								- pageWidth) {
							if (lastViewMovedToStart) {
								restoreLastView();
							}
						}
					}
					// The right limit is the rightmost content edge: the moved first view's right
					// side, one page after the last screen while the last view sits at the start,
					// or else the last child's right side. With width 100, three children and
					// looping, 400 minus scrollX 280 minus 100 leaves 20, so a deltaX of 50
					// scrolls only 20.
					int availableScroll = 0;
					try {
						if (screenCount > 0) {
							if (firstViewMovedToEnd) {
								availableScroll = getChildAt(0).getRight();
							} else if (lastViewMovedToStart) {
								availableScroll = getScreenX(screenCount - 1)
										+ pageWidth;
							} else {
								availableScroll = getChildAt(screenCount - 1)
										.getRight();
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
					availableScroll = availableScroll - scrollX - getWidth();

					if (availableScroll > 0) {
						scrollBy(Math.min(availableScroll, deltaX), 0);
					}
				}

				if (listener != null) {

					// Rounds to the screen nearest the viewport: width 100 and scrollX 260 give
					// (260+50)/100 = 3, minus 1 for the looping slot gives screen 2; slot indices
					// outside the range wrap to the opposite end.
					int newScreen = (getScrollX() + (pageWidth / 2)) / pageWidth;

					if (canLoop) {
						newScreen--;
						if (newScreen < 0) {
							newScreen = screenCount - 1;
						} else if (newScreen >= screenCount) {
							newScreen = 0;
						}
					}

					if ((lastSelectedScreen != newScreen)
							&& newScreen < screenCount && newScreen >= 0) {
						lastSelectedScreen = newScreen;
					}
				}
			}
			break;

		case MotionEvent.ACTION_UP:
			if (touchState == TOUCH_STATE_SCROLLING) {
				final VelocityTracker velocityTracker = this.velocityTracker;
				// Velocity is in pixels per second, capped at the system maximum fling speed.
				// Faster than 800 to the right goes back one screen and faster than 800 to the
				// left forward one, but only if the current child's left edge shows the strip was
				// dragged that way; otherwise the strip snaps to the nearest screen.
				velocityTracker.computeCurrentVelocity(1000, maxFlingVelocity);
				int velocityX = (int) velocityTracker.getXVelocity();
				// With looping, screen 0 may go back to -1 and the last screen forward to
				// screenCount; computeScroll then wraps the index.
				if (velocityX > 800
						&& (canLoop ? currentScreen >= 0 : currentScreen > 0)) {
					int left = 0;
					// A null child at currentScreen throws here, and the catch falls back to a
					// snap.
					try {
						left = getChildAt(currentScreen).getLeft();
					} catch (Exception e) {
						e.printStackTrace();
						snapToNearestScreen();
						return true;
					}
					if (left > getScrollX()) {
						smoothScrollToScreen(currentScreen - 1);
					} else
						snapToNearestScreen();
				} else if (velocityX < -800
						&& (canLoop ? currentScreen < screenCount
								: currentScreen < screenCount - 1)) {
					int left = 0;
					try {
						left = getChildAt(currentScreen).getLeft();
					} catch (Exception e) {
						e.printStackTrace();
						snapToNearestScreen();
						return true;
					}
					if (left < getScrollX()) {
						smoothScrollToScreen(currentScreen + 1);
					} else
						snapToNearestScreen();
				} else {
					snapToNearestScreen();
				}
				if (this.velocityTracker != null) {
					this.velocityTracker.recycle();
					this.velocityTracker = null;
				}
			}
			touchState = TOUCH_STATE_RESTING;
			break;

		case MotionEvent.ACTION_CANCEL:
			snapToNearestScreen();
			if (velocityTracker != null) {
				velocityTracker.recycle();
				velocityTracker = null;
			}
			touchState = TOUCH_STATE_RESTING;
			break;
		}

		return true;
	}

	@Override
	public void removeViewAt(int index) {
		// Children changed: forget the last notified screen, recount, clamp the current screen to
		// the last remaining one or 0, and scroll it into place.
		lastNotifiedScreen = -2;
		needsRelayout = true;
		super.removeViewAt(index);
		updateChildCount();
		if (currentScreen >= screenCount) {
			currentScreen = Math.max(screenCount - 1, 0);
		}
		scrollTo(screenCount > 0 ? getScreenX(currentScreen) : 0, 0);
		requestLayout();
	}

	private int normalizeScreen(int screen) {
		return screen;
	}

	public void scrollToScreen(int screen, boolean immediate) {
		// With in or out animations set, the ViewAnimator displayed child is changed as well as
		// the scroll.
		if (super.getInAnimation() != null || super.getOutAnimation() != null) {
			super.setDisplayedChild(screen);
		}

		screen = normalizeScreen(screen);
		// A screen of -1 is rejected without scrolling.
		if (screen == -1)
			return;
		// An immediate jump counts as already notified, so a later settle on this screen does not
		// repeat onScreenSwitched.
		if (immediate) {
			lastNotifiedScreen = screen;
		}
		currentScreen = screen;

		scrollTo(getScreenX(screen), 0);
		invalidate();
	}

	public void setCurrentScreen(int currentScreen) {
		scrollToScreen(currentScreen, true);
	}

	public void setLeftSlideLock(boolean leftSlideLock) {
		this.leftSlideLock = leftSlideLock;
	}

	public void setOnScreenSwitchListener(OnScreenSwitchListener onScreenSwitchListener) {
		listener = onScreenSwitchListener;
	}

	public void setRightSlideLock(boolean rightSlideLock) {
		this.rightSlideLock = rightSlideLock;
	}

	public void setSwitchControlable(boolean controlable) {
		this.switchControllable = controlable;
	}

	/**
	 * Pixels from each side where a gesture must not start; see the edge checks in both touch
	 * handlers.
	 */
	public void setSlideRange(int left, int right) {
		this.leftEdge = left;
		this.rightEdge = right;
	}

	public void snapToNearestScreen() {
		int width = getWidth();
		// Rounds the scroll to the nearest page: width 100 and scrollX 140 give 1, which is screen
		// 0 when looping and screen 1 otherwise.
		int screen = (getScrollX() + (width / 2)) / width;
		smoothScrollToScreen(canLoop ? screen - 1 : screen);
	}

	public void smoothScrollToScreen(int screen) {
		// Ignored while a scroll is still animating, so a second target cannot replace the pending
		// one mid-flight.
		if (!scroller.isFinished()) {
			return;
		}
		pendingScreen = screen;
		int newScreen = -1;
		// The listener gets the wrapped in-range index, while pendingScreen and the scroll keep
		// the raw one so the strip moves onto the moved end view.
		if (screen < 0) {
			newScreen = screenCount - 1;
		} else if (screen >= screenCount) {
			newScreen = 0;
		} else {
			newScreen = screen;
		}
		if (listener != null) {
			listener.onScreenSwitching(newScreen);
		}
		int delta = getScreenX(screen) - getScrollX();

		// Duration is one second per page of distance, capped at 600 ms: 30 px on a 100 px page
		// takes 300 ms, a full page 600 ms.
		final int duration = Math.min(Math.abs(delta) * 1000 / pageWidth, 600);
		scroller.startScroll(getScrollX(), 0, delta, 0, duration);
		invalidate();
	}

	@Override
	public void addView(View child, int index) {
		// Same bookkeeping as removeViewAt; the child is made visible before the parent adds it.
		lastNotifiedScreen = -2;
		needsRelayout = true;
		child.setVisibility(View.VISIBLE);
		super.addView(child, index);
		updateChildCount();
		requestLayout();
	}

	/**
	 * Callbacks in the order of a switch: onScrollStarted when a drag passes the slop, onScroll
	 * with the page offset while moving, onScreenSwitching with the target when a smooth scroll
	 * starts, then onScreenSettled and, if the screen changed, onScreenSwitched.
	 */
	public static interface OnScreenSwitchListener {
		public void onScreenSettled(int screenIndex);

		public void onScreenSwitched(int screenIndex);

		public void onScreenSwitching(int screenIndex);

		public void onScroll(int screenIndex, float currentScreenScrollRatio);

		public void onScrollStarted(int screenIndex);
	}
}
