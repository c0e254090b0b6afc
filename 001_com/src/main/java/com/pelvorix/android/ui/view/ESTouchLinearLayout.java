/*
 * Linear layout that calls its click listener when a touch goes down anywhere inside it, at
 * interception time, before any child sees the event. The listener never reaches View, so normal
 * clicks on the layout itself don't fire it.
 */
package com.pelvorix.android.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class ESTouchLinearLayout extends ESLinearLayout {
	private OnClickListener clickListener = null;
	
	
	public ESTouchLinearLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			if (clickListener != null) {
				clickListener.onClick(this);
			}
		}
		return super.onInterceptTouchEvent(ev);
	}
	
	@Override
	public void setOnClickListener(OnClickListener l) {
		clickListener = l;
	}


}
