/*
 * Draws a usage bar: a full base image with a second image on top, clipped from the left to the
 * fraction of the width set by setRate. Both are image views filling the layout with drawable
 * backgrounds, and dispatchDraw draws them itself instead of the usual child drawing.
 */
package com.pelvorix.android.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.Region;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.pelvorix.android.pop.R;
import com.pelvorix.android.pop.esclasses.ESImageView;

public class UsageImageView extends RelativeLayout {
	private Context context;
	private float rate;
	private ImageView baseImage;
	private ImageView usageImage;
	private Drawable baseDrawable;
	private Drawable usageDrawable;
	private int minClipWidth;

	public UsageImageView(Context context, AttributeSet attrs) {		
		super(context, attrs);
		initViews();		
	}
	
	/**
	 * The clip's right edge is the measured width times rate; a non-zero width below half the
	 * usage drawable's intrinsic width is raised to that, so small usage stays visible. Width 200
	 * and rate 0.02 give 4, raised to 10 if the intrinsic width is 20; rate 0 gives an empty clip.
	 */
	private Rect computeClipRect(Rect clipBounds) {
		int usageWidth = (int) (getMeasuredWidth() * rate);
		// we have to display a fix width image for a minimum space usage.
		if (usageWidth > 0 && usageWidth < minClipWidth) {
			usageWidth = minClipWidth;
		}

		return new Rect(clipBounds.left, clipBounds.top, usageWidth, clipBounds.bottom);
	}

	private void initViews() {
		context = this.getContext();
		baseImage = new ESImageView(context);
		usageImage = new ESImageView(context);
		RelativeLayout.LayoutParams rll = new RelativeLayout.LayoutParams(
				LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);

		this.addView(baseImage, rll);
		this.addView(usageImage, rll);
		
		baseDrawable = context.getResources().getDrawable(R.drawable.overall_usage_with_stroke);
		usageDrawable = context.getResources().getDrawable(R.drawable.overall_usage);
		minClipWidth = usageDrawable.getIntrinsicWidth() / 2;
		baseImage.setBackgroundDrawable(baseDrawable);
		usageImage.setBackgroundDrawable(usageDrawable);
		
		rate = 0;
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		//draw the base image first
		baseImage.draw(canvas);
		// The clip is saved and restored so it does not affect drawing after the usage image.
		int sc = canvas.save();
		new Rect();
		canvas.clipRect(computeClipRect(canvas.getClipBounds()), Region.Op.INTERSECT);
		usageImage.draw(canvas);
		canvas.restoreToCount(sc);

	}
	
	public void setRate(float rate) {
		this.rate = rate;
		invalidate();
	}
}
