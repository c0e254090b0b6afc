/*
 * Draws a circular progress indicator: a full thin ring, an arc whose sweep matches the progress
 * percentage, and a centered TextView with the formatted percentage. Colors, radius, stroke widths
 * and text size come from layout attributes, each defaulting to 0. Each onDraw redraws ring, arc
 * and label, then invalidates itself and moves the arc's start back one degree. The arc therefore
 * spins continuously while the view is drawn, and setProgress needs no invalidate of its own.
 */
package com.fenlerex.screen.recorder.videos.edit.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

import app.core.StringIds;
import app.core.DurecStyleable;

public class CircleProgressView extends FrameLayout {

    /**
     * Percentage used for both the arc sweep and the label; setProgress stores it without
     * clamping.
     */
    private int progress = 0;
    private Paint circlePaint;
    private Paint arcPaint;
    private RectF arcRect;
    private int width = 0;
    private int height = 0;
    /**
     * Arc start in degrees, with -90 at the top of the circle. onDraw decrements it every frame,
     * so the start point travels counterclockwise.
     */
    private int startAngle = -90;

    private int textColor;
    private int circleColor;
    private int arcColor;
    /**
     * Pixel radius shared by the ring and by the arc's bounding square.
     */
    private int circleRadius;
    private float arcStrokeWidth;
    private float circleStrokeWidth;
    private int centerTextSize;

    private TextView textView;

    public CircleProgressView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CircleProgressView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // A view group skips its own onDraw unless told otherwise, and the ring is drawn there.
        setWillNotDraw(false);
        TypedArray typedArray = context.obtainStyledAttributes(attrs, DurecStyleable.CircleProgressView);
        textColor = typedArray.getColor(DurecStyleable.CircleProgressView_text_color, 0);
        circleColor = typedArray.getColor(DurecStyleable.CircleProgressView_circle_color, 0);
        arcColor = typedArray.getColor(DurecStyleable.CircleProgressView_arc_color, 0);
        circleRadius = typedArray.getDimensionPixelOffset(DurecStyleable.CircleProgressView_circle_radius, 0);
        arcStrokeWidth = typedArray.getDimensionPixelOffset(DurecStyleable.CircleProgressView_arc_stroke_width, 0);
        circleStrokeWidth = typedArray.getDimensionPixelOffset(DurecStyleable.CircleProgressView_circle_stroke_width, 0);
        centerTextSize = typedArray.getDimensionPixelOffset(DurecStyleable.CircleProgressView_center_text_size, 0);

        // The label is a child view centered by FrameLayout gravity, so onDraw never has to
        // position the text.
        textView = new TextView(context);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, centerTextSize);
        textView.setTextColor(textColor);
        LayoutParams layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        layoutParams.gravity = Gravity.CENTER;
        addView(textView, layoutParams);

        typedArray.recycle();
        invalidate();
    }

    private void updateSize() {
        width = this.getWidth();
        height = this.getHeight();
    }

    /**
     * Formats the progress string resource with the current value. It runs on every draw, so the
     * label follows setProgress without extra calls.
     */
    private void updateText() {
        textView.setText(getResources().getString(StringIds.durec_common_progress, progress));
    }

    private void drawArc(Canvas canvas) {
        initArcPaint();

        if (this.arcRect == null) {
            this.arcRect = new RectF();
        }
        // The bounding square is centered on the view; width / 2 is integer division, so a 101 px
        // wide view centers at 50.
        arcRect.left = width / 2 - circleRadius;
        arcRect.right = width / 2 + circleRadius;
        arcRect.top = height / 2 - circleRadius;
        arcRect.bottom = height / 2 + circleRadius;

        // A negative sweep draws counterclockwise from startAngle, and integer math truncates: 25
        // gives -90 degrees and 1 gives -3 rather than -3.6.
        int angle = -progress * 360 / 100;
        // A zero sweep would draw nothing, so a -1 degree sweep keeps a round-capped dot visible
        // at 0 percent.
        if (angle == 0) {
            angle = -1;
        }
        canvas.drawArc(arcRect, startAngle, angle, false, arcPaint);
    }

    private void drawCircle(Canvas canvas) {
        initCirclePaint();

        canvas.drawCircle(width / 2, height / 2, circleRadius, circlePaint);
    }

    /**
     * The paint is built on the first draw only, so later changes to arcColor or arcStrokeWidth
     * would not reach it.
     */
    private void initArcPaint() {
        if (this.arcPaint != null) {
            return;
        }

        this.arcPaint = new Paint();
        arcPaint.setAntiAlias(true);
        arcPaint.setColor(arcColor);
        arcPaint.setStyle(Paint.Style.STROKE);
        arcPaint.setStrokeWidth(arcStrokeWidth);
        arcPaint.setStrokeCap(Paint.Cap.ROUND);
    }

    private void initCirclePaint() {
        if (this.circlePaint != null) {
            return;
        }

        this.circlePaint = new Paint();
        circlePaint.setAntiAlias(true);
        circlePaint.setColor(circleColor);
        circlePaint.setStyle(Paint.Style.STROKE);
        circlePaint.setStrokeWidth(circleStrokeWidth);
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        updateSize();
        updateText();
        drawCircle(canvas);
        drawArc(canvas);
        // Requesting the next frame from inside onDraw keeps the rotation loop running for as long
        // as the view is drawn.
        this.invalidate();
        startAngle--;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Keeps width and height current after layout changes; onDraw refreshes them as well.
        updateSize();
    }
}
