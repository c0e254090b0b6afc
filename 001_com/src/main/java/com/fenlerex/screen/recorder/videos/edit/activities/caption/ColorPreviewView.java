/*
 * Draws a color swatch as a filled rectangle inside the padding, optionally with a small
 * triangular tail pointing down from the bottom center. The edge is stroked only when the fill is
 * white. The outline path is built in onSizeChanged, so enableTail and setTailSize must be called
 * before layout to affect the shape.
 */
package com.fenlerex.screen.recorder.videos.edit.activities.caption;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.Nullable;

import app.core.DimenRes;

public class ColorPreviewView extends View {
    private Path outlinePath;
    private Paint edgePaint;
    private int edgeLineColor;
    private Paint fillPaint;

    private int tailSize;
    private boolean showTail = false;

    /**
     * With the tail on, the rectangle shrinks by tailSize on every side and the tail apex sits
     * tailSize below its bottom edge. For example, a 100×80 px view with no padding and tailSize
     * 10 gives a rectangle from (10,10) to (90,70), a tail base from x 40 to 60, and the apex at
     * (50,80).
     */
    private Path buildOutline() {
        int tailHeight = showTail ? tailSize : 0;
        int left = getPaddingLeft() + tailHeight;
        int top = getPaddingTop() + tailHeight;
        int right = getWidth() - getPaddingRight() - tailHeight;
        int bottom = getHeight() - getPaddingBottom() - tailHeight;
        Path p = new Path();
        p.moveTo(left, top);
        p.lineTo(right, top);
        p.lineTo(right, bottom);
        if (showTail) {
            p.lineTo(getWidth() / 2 + tailHeight, bottom); // right
            p.lineTo(getWidth() / 2, bottom + tailHeight); // tail
            p.lineTo(getWidth() / 2 - tailHeight, bottom); // left
        }
        p.lineTo(left, bottom);
        p.lineTo(left, top);
        return p;
    }

    private void initPaints(Context context) {
        Resources res = getResources();
        tailSize = getResources().getDimensionPixelSize(DimenRes.durec_baloon_tail_size);
        res.getDimension(DimenRes.color_preview_view_radius);
        edgePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        edgePaint.setStyle(Paint.Style.STROKE);
        fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    }

    public void enableTail() {
        showTail = true;
    }

    public ColorPreviewView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initPaints(context);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawPath(outlinePath, fillPaint);
        // Only a white fill gets the edge color; every other fill gets a transparent stroke.
        if (fillPaint.getColor() == Color.WHITE) {
            edgePaint.setColor(edgeLineColor);
        } else {
            edgePaint.setColor(Color.TRANSPARENT);
        }
        canvas.drawPath(outlinePath, edgePaint);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        outlinePath = buildOutline();
    }

    public void setEdgeLineColor(int edgeLineColor) {
        this.edgeLineColor = edgeLineColor;
        invalidate();
    }

    public void setEdgeLineWidth(int edgeLineWidth) {
        edgePaint.setStrokeWidth(edgeLineWidth);
        invalidate();
    }

    public void setPreviewColor(int color) {
        fillPaint.setColor(color);
        invalidate();
    }

    /**
     * Does not rebuild the outline or redraw; the new size applies only at the next size change.
     */
    public void setTailSize(int size) {
        tailSize = size;
    }
}
