/*
 * Touch listener that turns a two-finger spread or pinch into one zoom-in or zoom-out call per
 * gesture, with subclasses supplying the callbacks and switches. One-finger events reset the
 * gesture state and go to an optional delegate. The second finger's down event records the start
 * distance and cancels the view's single-touch handling. Later two-finger events compare the
 * finger distance with that start and fire once the change passes 40 pixels. After a zoom gesture,
 * unhandled events are reported as consumed until a single finger goes down or moves again.
 */
package com.pelvorix.android.pop.app;

import android.annotation.TargetApi;
import android.graphics.PointF;
import android.view.MotionEvent;
import android.view.View;

@TargetApi(8)
public abstract class ZoomGestureListener implements View.OnTouchListener {
	
	private PointF firstPoint;
	private PointF secondPoint;
	/**
	 * -1 before any touch, 1 after a single-finger down or move, and 2 once a two-finger event
	 * passes the pinch and angle check; 2 makes unhandled events report consumed.
	 */
	private int touchMode = -1;
	private float startDistance = 0;
	/**
	 * Limits each gesture to one zoom callback; reset by the second finger's down and by any
	 * single-finger event.
	 */
	private boolean zoomTriggered = false;
	private View.OnTouchListener delegate;
	
	public abstract boolean isGestureEnabled();

	public abstract void onZoomIn();

	public abstract void onZoomOut();
	
	public abstract boolean isPinchAllowed();
	
	/* result for touch events that are not handled here */
	public abstract boolean consumesUnhandledTouch();
	
	public ZoomGestureListener() {
	}

	public ZoomGestureListener(View.OnTouchListener delegate) {
		this.delegate = delegate;
	}
	
	/**
	 * Angle in degrees of the line through both points, from -90 to 90; equal x values are handled
	 * first to avoid dividing by zero. Example: (0,0) and (10,10) give atan(1), which is 45
	 * degrees.
	 */
	private float calculateAngle(PointF pointOne, PointF pointTwo) {
		if (pointOne.x == pointTwo.x)
			if (pointOne.y > pointTwo.y) {
				return 90;
			} else
				return -90;
		return (float) (Math.atan((pointOne.y - pointTwo.y)
				/ (pointOne.x - pointTwo.x)) * 180 / Math.PI);
	}

	private boolean isSteepAngle(PointF pointOne, PointF pointTwo) {
		// Steep means at least 45 degrees from horizontal, so (0,0) and (10,10) count as steep.
		if (Math.abs(calculateAngle(pointOne, pointTwo)) < 45)
			return false;
		else
			return true;
	}

	@Override
	public boolean onTouch(View v, MotionEvent evt) {
		if (isGestureEnabled()) {
			int action = evt.getAction();
			int pointer_count = evt.getPointerCount();
	
			if(pointer_count == 1) {
				zoomTriggered = false;
				startDistance = 0;
				if (action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_MOVE) {
					touchMode = 1;
				}
				if(delegate!=null) {
					return delegate.onTouch(v,evt);
				}
			} else if (pointer_count == 2) {
				final float x = evt.getX(0) - evt.getX(1);
				final float y = evt.getY(0) - evt.getY(1);
	
				// here we calculate the distance
				final float currentDistance = (float) Math.sqrt(x * x + y * y);
				firstPoint = new PointF(evt.getX(0), evt.getY(0));
				secondPoint = new PointF(evt.getX(1), evt.getY(1));
				// ACTION_POINTER_DOWN plus 0x100 is the down action for pointer index 1, the
				// second finger.
				if (action == MotionEvent.ACTION_POINTER_DOWN + 0x100) {
					zoomTriggered = false;
					startDistance = currentDistance;
					// cancel single touch event
					evt.setAction(MotionEvent.ACTION_CANCEL);
					v.onTouchEvent(evt);
					return true;
				}
				try {
					// set here to avoid pinch travel, calculate the distance
					// from
					// second fingerdown event, rather than the first.
					if (0 == startDistance) {
						startDistance = currentDistance;
					}
					// When pinching is not allowed, the angle is ignored; otherwise only a steep
					// finger line counts. Example: a start distance of 100 and a current distance
					// of 145 give 45, which is over 40, so onZoomIn fires.
					if (!isPinchAllowed() || isSteepAngle(firstPoint, secondPoint)) {
						
						touchMode = 2;

						// zoom-in
						if ((currentDistance - startDistance) > 40) {
							if (!zoomTriggered) {
								onZoomIn();
								zoomTriggered = true;
							}
						}
						// zoomout
						else if ((startDistance - currentDistance) > 40) {
							if (!zoomTriggered) {
								onZoomOut();
								zoomTriggered = true;
							}
						}
					}
				} catch (Exception e) {
				}
				return true;
			}
			if (touchMode == 2)
				return true;
		}
		return consumesUnhandledTouch();
	}
}
