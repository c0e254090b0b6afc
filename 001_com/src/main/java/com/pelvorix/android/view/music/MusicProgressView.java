/*
 * Draws a circular progress ring over an image. setProgress turns a current and total into a sweep
 * angle and triggers a redraw, and onDraw strokes the arc clockwise from the top.
 */
package com.pelvorix.android.view.music;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

public class MusicProgressView extends AppCompatImageView {
    private Paint arcPaint;
    private float sweepAngle;
    private final RectF arcBounds;

    public MusicProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);

        Resources res = getResources();

        arcPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        arcPaint.setStyle(Paint.Style.STROKE);
        arcPaint.setColor(res.getColor(2131100395));

        int arcWidth = res.getDimensionPixelSize(2131165413);
        arcPaint.setStrokeWidth(arcWidth);

        int imgWidth = res.getDimensionPixelSize(2131165439);
        // The oval is inset by half the stroke width, so a stroke centred on its edge starts at
        // the view's top-left instead of being cut off there.
        arcBounds = new RectF(arcWidth / 2, arcWidth / 2, imgWidth + arcWidth / 2, imgWidth + arcWidth / 2);
    }

    /**
     * Non-positive values give an empty ring, and current at or past total gives a full 360
     * degrees. For example 45000 of 180000 gives 90 degrees. postInvalidate lets this be called
     * from any thread.
     */
    public void setProgress(long current, long total) {
        if (current <= 0 || total <= 0) {
            sweepAngle = 0;
        } else {
            if (current >= total) {
                sweepAngle = 360;
            } else {
                sweepAngle = current * 360.0F / total;
            }
        }
        postInvalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // -90 degrees starts the arc at twelve o'clock; false draws an open arc without lines to
        // the centre.
        canvas.drawArc(arcBounds, -90, sweepAngle, false, arcPaint);
    }
}
