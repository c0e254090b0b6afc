/*
 * Clips the image to a rounded rectangle with its own radius per corner, each corner drawn as a
 * quadratic curve whose control point is the corner itself. onLayout caches the size that onDraw
 * uses to build the path.
 */
package com.pelvorix.android.ui.view;

import android.graphics.Canvas;
import android.graphics.Path;

import androidx.appcompat.widget.AppCompatImageView;

public class RoundAngleImageView extends androidx.appcompat.widget.AppCompatImageView {
    private int radiusBottomLeft;
    private int radiusBottomRight;
    private int radiusTopLeft;
    private int radiusTopRight;
    float viewHeight;
    float viewWidth;

    @Override // android.widget.ImageView, android.view.View
    protected void onDraw(Canvas canvas) {
        // Clipping needs room for both corners on each edge. Example: top-left 10, bottom-left 20,
        // top-right 5 and bottom-right 5 need a width of at least 25 and a height over 30;
        // otherwise the image draws unclipped.
        int max = Math.max(this.radiusTopLeft, this.radiusBottomLeft) + Math.max(this.radiusTopRight, this.radiusBottomRight);
        int max2 = Math.max(this.radiusTopLeft, this.radiusTopRight) + Math.max(this.radiusBottomLeft, this.radiusBottomRight);
        if (this.viewWidth >= max && this.viewHeight > max2) {
            Path path = new Path();
            path.moveTo(this.radiusTopLeft, 0.0f);
            path.lineTo(this.viewWidth - this.radiusTopRight, 0.0f);
            path.quadTo(this.viewWidth, 0.0f, this.viewWidth, this.radiusTopRight);
            path.lineTo(this.viewWidth, this.viewHeight - this.radiusBottomRight);
            path.quadTo(this.viewWidth, this.viewHeight, this.viewWidth - this.radiusBottomRight, this.viewHeight);
            path.lineTo(this.radiusBottomLeft, this.viewHeight);
            path.quadTo(0.0f, this.viewHeight, 0.0f, this.viewHeight - this.radiusBottomLeft);
            path.lineTo(0.0f, this.radiusTopLeft);
            path.quadTo(0.0f, 0.0f, this.radiusTopLeft, 0.0f);
            canvas.clipPath(path);
        }
        super.onDraw(canvas);
    }

    @Override // android.view.View
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Before the first layout both sizes are 0, and since the height must exceed a sum of
        // radii, no clip is applied then.
        this.viewWidth = getWidth();
        this.viewHeight = getHeight();
    }

    protected RoundAngleImageView() {
        super(null);
    }
}
