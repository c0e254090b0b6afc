/*
 * Draws a radar made of three filled concentric circles and a rotating 90° gradient wedge. A
 * Runnable on a Handler adds 2° to the angle every 14 ms, rebuilds the rotation matrix that onDraw
 * applies, and reposts itself until stop sets the flag. Construction starts this loop, detach
 * removes it, and attach restarts it unless the view was stopped. The view measures itself square,
 * and onSizeChanged derives the centre, the radius and the sweep shader from that size.
 */
package com.pelvorix.android.pop.app.filetransfer.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.SweepGradient;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;

public class RadarScanView extends View {

    private final int sweepColor = Color.parseColor("#00ffffff");
    private int defaultWidth;
    private int defaultHeight;
    private Paint outerPaint;
    private Paint middlePaint;
    private Paint innerPaint;
    private Paint sweepPaint;
    private Matrix rotationMatrix;
    private int radius;
    private int centerX;
    private int centerY;
    private int angle;
    private boolean stopped = false;
    private RectF sweepBounds;
    private final Handler handler = new Handler();

    private int ringSpacing;
    private Context context;

    /**
     * Each tick adds 2°, so one full turn takes 180 ticks, at least 180 × 14 ms ≈ 2.5 s.
     */
    private final Runnable rotateTask = new Runnable() {
        @Override
        public void run() {
            angle += 2;
            rotationMatrix = new Matrix();
            rotationMatrix.postRotate(angle, centerX, centerY);
            postInvalidate();
            if (!stopped) {
                handler.postDelayed(rotateTask, 14);
            }
        }
    };

    public RadarScanView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.init(attrs, context);
    }

    /**
     * Adds 0.5 before truncating so the pixel count rounds to the nearest value; for example, 40
     * dp at density 1.5 gives 60 px.
     */
    private int dpToPx(Context context, float dp) {
        float density = context.getResources().getDisplayMetrics().density;
        return (int) (dp * density + 0.5f);
    }

    private void init(AttributeSet attrs, Context context) {
        this.context=context;
        initPaints();


        defaultWidth = dpToPx(context, 300);
        defaultHeight = dpToPx(context, 300);
        ringSpacing = dpToPx(context, 40);

        rotationMatrix = new Matrix();
        // Starts the sweep at once; onAttachedToWindow removes and reposts the task so only one
        // chain is queued.
        handler.post(rotateTask);

    }

    private void initPaints() {
        outerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        outerPaint.setColor(context.getResources().getColor(2131099792));
        outerPaint.setStyle(Paint.Style.FILL);

        middlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        middlePaint.setColor(context.getResources().getColor(2131099811));
        middlePaint.setStyle(Paint.Style.FILL);

        innerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        innerPaint.setColor(context.getResources().getColor(2131099829));
        innerPaint.setStyle(Paint.Style.FILL);

        sweepPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        sweepPaint.setStyle(Paint.Style.FILL);
    }

    public void start() {
        stopped = false;
        handler.post(rotateTask);
    }

    /**
     * A tick that is already queued still runs once, moving the angle to 2°, but does not repost,
     * so a later start resumes near 0°.
     */
    public void stop() {
        stopped = true;
        angle = 0;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (!stopped) {
            handler.removeCallbacks(rotateTask);
            handler.post(rotateTask);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        handler.removeCallbacks(rotateTask);
        super.onDetachedFromWindow();
    }


    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // The outer circle is drawn first so the smaller ones paint over it; with the 300 dp
        // default and 40 dp spacing the radii are 150, 110 and 70 dp.
        canvas.drawCircle(centerX, centerY, radius, outerPaint);
        canvas.drawCircle(centerX, centerY, radius - ringSpacing, middlePaint);
        canvas.drawCircle(centerX, centerY, radius - ringSpacing * 2, innerPaint);

        // Rotating the canvas turns both the wedge and its sweep shader, so the gradient stays
        // aligned with the wedge.
        canvas.concat(rotationMatrix);
        // sweepBounds spans the whole square, so the 90° wedge that starts at 2° reaches the edge
        // of the outer circle.
        canvas.drawArc(sweepBounds, 2, 90, true, sweepPaint);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int measuredWidth = defaultWidth;
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int widthSpecSize = MeasureSpec.getSize(widthMeasureSpec);
        if (widthMode == MeasureSpec.EXACTLY) {
            measuredWidth = widthSpecSize;
        } else if (widthMode == MeasureSpec.AT_MOST) {
            measuredWidth = Math.min(measuredWidth, widthSpecSize);
        }
        int measuredHeight = defaultHeight;
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int heightSpecSize = MeasureSpec.getSize(heightMeasureSpec);

        if (heightMode == MeasureSpec.EXACTLY) {
            measuredHeight = heightSpecSize;
        } else if (heightMode == MeasureSpec.AT_MOST) {
            measuredHeight = Math.min(measuredHeight, heightSpecSize);
        }
        // Forced square at the smaller side; for example, EXACTLY 1080 wide and AT_MOST 900 high
        // with a 900 px default gives 900 × 900.
        measuredWidth=measuredHeight=Math.min(measuredWidth,measuredHeight);


        setMeasuredDimension(measuredWidth, measuredHeight);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        centerX = w / 2;
        centerY = h / 2;
        // The radius comes from the width alone, which matches the height because onMeasure made
        // the view square.
        radius = centerX;

        SweepGradient sweepShader = new SweepGradient(centerX, centerY, sweepColor, Color.WHITE);
        sweepPaint.setShader(sweepShader);
        sweepBounds = new RectF(0, 0, radius * 2, radius * 2);
    }

}
