/*
 * Draws a two-position tab indicator: a 1 dp underline across the full width and a half-width
 * highlight that slides as callers report scroll progress through setScrollOffset.
 */
package com.pelvorix.android.ui.navigation;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import com.pelvorix.android.pop.R;
import com.pelvorix.android.ui.theme.ThemeManager;

import app.core.DensityUtils;

public class TabIndicatorView extends View {

    Paint backgroundPaint;
    Paint indicatorPaint;
    Rect selectedRect;
    Rect leftRect;
    Rect underlineRect;
    int halfWidth;
    int viewWidth = -1;
    int viewHeight = -1;

    int position = 0;
    float offset = 0;

    public TabIndicatorView(Context context, AttributeSet attrs) {
        super(context, attrs);

        initPaints();
    }

    private void initPaints() {
        backgroundPaint = new Paint();
        backgroundPaint.setColor(ThemeManager.getInstance().getColor(R.color.tab_indicator_bg));

        indicatorPaint = new Paint();
        indicatorPaint.setColor(ThemeManager.getInstance().getColor(R.color.tab_indicator_on));
    }

    /**
     * Stores the page index and fraction and schedules a redraw; any exception is swallowed.
     */
    public void setScrollOffset(int pos, float ratio) {
        try {
            position = pos;
            offset = ratio;

            invalidate();
        } catch (Exception ex) {}
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // The rects are sized once, on the first draw, from the view's size at that moment.
        if (selectedRect == null) {
            viewWidth = getWidth();
            viewHeight = getHeight();
            halfWidth = viewWidth / 2;

            selectedRect = new Rect();
            selectedRect.left = 0;
            selectedRect.top = 0;
            selectedRect.bottom = viewHeight;
            selectedRect.right = halfWidth;

            leftRect = new Rect();
            leftRect.left = 0;
            leftRect.top = 0;
            leftRect.bottom = viewHeight;
            leftRect.right = 0;

            int lineHeight = DensityUtils.dpToPx(getContext(), 1.0F);
            underlineRect = new Rect(0, viewHeight - lineHeight, viewWidth, viewHeight);
        }

        // Example: width 800 gives halfWidth 400. Position 0 with offset 0.5 puts the highlight at
        // 200 to 600, and leftRect ends at -200, so it draws nothing. Position 1 with offset 0.5
        // gives 600 to 1000, and the 200 px past the right edge appear again as leftRect 0 to 200.
        int start = (int)(halfWidth * (position + offset));
        selectedRect.left = start;
        selectedRect.right = start + halfWidth;

        leftRect.right = start - halfWidth;

        canvas.drawRect(underlineRect, backgroundPaint);
        canvas.drawRect(selectedRect, indicatorPaint);
        canvas.drawRect(leftRect, indicatorPaint);
    }
}
