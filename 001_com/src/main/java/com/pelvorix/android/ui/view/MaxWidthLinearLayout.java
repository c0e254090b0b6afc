/*
 * LinearLayout that caps its measured width and height at optional limits after the normal measure
 * pass. A limit of 0 or less, such as the default -1, means no cap. When any limit is set, the
 * children are measured again within the capped size. Both limits are skipped whenever
 * LocaleHelper.isRtlSupported() returns true.
 */
package com.pelvorix.android.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.pelvorix.android.pop.esclasses.LocaleHelper;

public class MaxWidthLinearLayout extends LinearLayout {

	private int maxWidth = -1;
	private int maxHeight = -1;
	public MaxWidthLinearLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public int getMaxHeight() {
		return maxHeight;
	}

	public int getMaxWidth() {
		return maxWidth;
	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
	{
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		if (LocaleHelper.isRtlSupported()){
			return;
		}
		// A side without a limit is remeasured as AT_MOST its first measured size, so it cannot
		// grow in the second pass.
		boolean reMeasurement = maxWidth > 0 || maxHeight > 0;
		if (reMeasurement)
		{
			widthMeasureSpec = MeasureSpec.makeMeasureSpec(getMeasuredWidth(),
					MeasureSpec.AT_MOST);
			heightMeasureSpec = MeasureSpec.makeMeasureSpec(
					getMeasuredHeight(), MeasureSpec.AT_MOST);
		}
		// A positive limit caps the size, so maxWidth 300 measures at most 300 and narrower
		// content keeps its own width.
		if (maxWidth > 0)
		{
			widthMeasureSpec = MeasureSpec.makeMeasureSpec(Math.min(getMeasuredWidth(), maxWidth),
					MeasureSpec.EXACTLY);
		}
		if (maxHeight > 0)
		{
			heightMeasureSpec = MeasureSpec.makeMeasureSpec(Math.min(getMeasuredHeight(), maxHeight),
					MeasureSpec.EXACTLY);
		}
		if(reMeasurement){
			// Children are measured again with the capped specs before this view's own size is
			// set.
			measureChildren(widthMeasureSpec, heightMeasureSpec);
			setMeasuredDimension(widthMeasureSpec, heightMeasureSpec);
		}
	}
	public void setMaxHeight(int maxHeight) {
		this.maxHeight = maxHeight;
	}
	public void setMaxWidth(int maxWidth) {
		this.maxWidth = maxWidth;
	}
}
