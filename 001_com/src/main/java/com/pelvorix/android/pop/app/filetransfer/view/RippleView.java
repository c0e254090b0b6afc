/*
 * Draws rippleCount fading circles that grow out from the centre, or shrink toward it when mode is
 * 1. An endless ObjectAnimator feeds a progress value through setCurrentProgress, which triggers a
 * redraw, and onDraw spreads the rings evenly over a 0–200 range from that value. start and stop
 * act only when the running flag allows, and detach stops the animator.
 */
package com.pelvorix.android.pop.app.filetransfer.view;

import android.animation.ObjectAnimator;
import android.animation.TypeEvaluator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;

import androidx.core.content.ContextCompat;

public class RippleView extends View {
    private Paint ripplePaint;
    private int centerX;  
    private int centerY;  
    private int maxRadius;  
    /**
     * Field initialisers run after super(), so getContext() already returns the constructor's
     * context here.
     */
    private final int rippleColor = ContextCompat.getColor(getContext(), 2131099811);

    private ObjectAnimator rippleAnimator;
    private int defaultSize = 200; // Default width and height in pixels
    private boolean running = false;
    private int progress = 0;
    private int rippleCount = 4;
    /**
     * One animator cycle lasts 1,000,000 ms, about 16.7 minutes; within it the evaluator produces
     * the visible cycle from elapsed time.
     */
    private int duration = 1000000;
    /**
     * A value of 1 draws the rings shrinking inward; any other value, such as the default 2, draws
     * them growing.
     */
    private int mode = 2;
    /**
     * Milliseconds per progress step.
     */
    private int period = 30;
    /**
     * Ignores the start and end values: fraction × duration is the elapsed ms, which is divided by
     * period and wrapped at 100. For example, fraction 0.5 gives 500000 / 30 ≈ 16666.7, so 66.7,
     * which becomes 66 for the int property. Progress therefore climbs one step per 30 ms and
     * wraps every 3 s.
     */
    private final TypeEvaluator progressEvaluator = new TypeEvaluator() {
        @Override
        public Object evaluate(float fraction, Object startValue, Object endValue) {
            return (fraction * duration / period) % 100;
        }
    };

    public RippleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setupPaint();
        setupAnimator();
    }

    // Set up the ObjectAnimator to animate the ripple progress
    private void setupAnimator() {
        // The property name maps by reflection to setCurrentProgress and getCurrentProgress.
        rippleAnimator = ObjectAnimator.ofInt(this, "currentProgress", 0, 100 * 2);
        rippleAnimator.setRepeatCount(ValueAnimator.INFINITE);
        rippleAnimator.setRepeatMode(ValueAnimator.RESTART);
        rippleAnimator.setInterpolator(new LinearInterpolator());

        rippleAnimator.setEvaluator(progressEvaluator);
        rippleAnimator.setDuration(duration);
    }
  
    // Set up the paint object used to draw the ripples
    private void setupPaint() {  
        ripplePaint = new Paint();  
        ripplePaint.setAntiAlias(true);  
        ripplePaint.setStyle(Paint.Style.FILL);  
        ripplePaint.setStrokeWidth(2);
        ripplePaint.setColor(rippleColor);
    }

    public boolean isRunning() {
        return running;
    }

    /**
     * Guarded by running, so a second start does not restart the animator from zero.
     */
    public void start() {
        if (!running) {
            rippleAnimator.start();
            running = true;
        }
    }

    public void stop() {
        if (running) {
            rippleAnimator.cancel();
            running = false;
        }
    }

    public int getCurrentProgress() {
        return progress;
    }
   
    // Stop the rippleAnimator when the view is detached from the window
    @Override  
    protected void onDetachedFromWindow() {  
        super.onDetachedFromWindow();

        if (isRunning()) {  
            stop();
        }
    }

    // Draw the rippling circles within the view
    @Override  
    public void onDraw(Canvas canvas) {
        for (int i = 0; i < rippleCount; i++) {
            // Calculate the progress value for the current ripple
            int progress = (this.progress + i * 200 / rippleCount) % 200;

            if (mode == 1) {
                progress = 200 - progress;
            }

            // Alpha falls as a ring grows: at 100 it is 255 − 25500 / 200 = 255 − 127 = 128, and
            // the radius is half of maxRadius.
            ripplePaint.setAlpha(255 - progress * 255 / 200);
            canvas.drawCircle(centerX, centerY,
                    maxRadius * progress / 200, ripplePaint);
        }
        super.onDraw(canvas);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        int width, height;
        int widthSpecMode = MeasureSpec.getMode(widthMeasureSpec);
        int widthSpecSize = MeasureSpec.getSize(widthMeasureSpec);

        if (widthSpecMode == MeasureSpec.EXACTLY)
        {
            width = widthSpecSize;
        } else if (widthSpecMode == MeasureSpec.AT_MOST)
        {
            width = Math.min(defaultSize, widthSpecSize);
        }
        else
        {
            width = defaultSize;
        }

        int heightSpecMode = MeasureSpec.getMode(heightMeasureSpec);
        int heightSpecSize = MeasureSpec.getSize(heightMeasureSpec);

        if (heightSpecMode == MeasureSpec.EXACTLY)
        {
            height = heightSpecSize;
        } else if (heightSpecMode == MeasureSpec.AT_MOST)
        {
            height = Math.min(defaultSize, heightSpecSize);
        }
        else
        {
            height = defaultSize;
        }

        // Geometry is set here rather than in onSizeChanged, so it follows the last measured size;
        // for example, AT_MOST 500 by AT_MOST 150 gives 200 × 150 and maxRadius 75.
        centerX = width / 2;
        centerY = height / 2;
        maxRadius = Math.min(width, height) / 2;

        setMeasuredDimension(width, height);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
    }

    // Update the progress value of the rippleAnimator and trigger a redraw
    public void setCurrentProgress(int progress) {
        this.progress = progress;
        invalidate();
    }

    /**
     * Read on every draw, so the new value takes effect on the next frame.
     */
    public void setMode(int mode) {
        this.mode = mode;
    }
}
