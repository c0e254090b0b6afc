/*
 * RecyclerView that multiplies both fling velocities by a settable scale before flinging, where 1
 * leaves them unchanged. A scale of 0.5 turns 4000 px/s into 2000, and the int cast drops
 * fractions.
 */
package com.pelvorix.android.ui.view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

public class FlingChangeRecyclerView extends RecyclerView
{

	public FlingChangeRecyclerView(Context context, @Nullable AttributeSet attrs)
	{
		super(context, attrs);
	}

	private double flingScale=1;
	@Override
	public boolean fling(int velocityX, int velocityY)
	{
		return super.fling((int) (velocityX*flingScale),(int)(velocityY*flingScale));
	}
	public void setFlingScale(double flingScale){
		this.flingScale=flingScale;
	}
}
