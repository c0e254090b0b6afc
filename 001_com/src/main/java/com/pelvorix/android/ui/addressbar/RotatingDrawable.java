/*
 * Wraps another drawable and spins it about a pivot given as fractions of its bounds, rotating
 * only while started. start and run reschedule run every 150 ms through the drawable callback.
 * Each run derives the angle from the time since start, so one full turn takes 12 frames, or 1800
 * ms. stop cancels the pending run, and later draws are unrotated.
 */
package com.pelvorix.android.ui.addressbar;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Rect;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;

public class RotatingDrawable extends Drawable implements Animatable, Runnable {
    private boolean running = false;
    private Drawable drawable;
    private int frameDelay;
    private int angle;
    private float pivotX;
    private float pivotY;

    private int cycleFactor;
    private long startTime;

    public RotatingDrawable(Drawable d, float pivotX, float pivotY) {
        this.drawable = d;
        this.frameDelay = 150;
        this.cycleFactor = 12;
        this.pivotX = pivotX;
        this.pivotY = pivotY;
        this.startTime = -1;
        this.angle = 0;
    }

    @Override
    public void draw(Canvas canvas) {
        int save = canvas.save();
        Drawable d = drawable;
        Rect r = d.getBounds();

        // Pivot 0.5, 0.5 gives the center: bounds 36 px wide starting at 0 rotate about x 18.
        float x = r.left + (r.right - r.left) * pivotX;
        float y = r.top + (r.bottom - r.top) * pivotY;
        canvas.rotate(running ? angle : 0, x, y);

        d.draw(canvas);
        canvas.restoreToCount(save);
    }

    @Override
    public int getIntrinsicHeight() {
        return drawable.getIntrinsicHeight();
    }

    @Override
    public int getIntrinsicWidth() {
        return drawable.getIntrinsicWidth();
    }

    @Override
    public int getOpacity() {
        return drawable.getOpacity();
    }

    @Override
    public boolean isRunning() {
        return running;
    }

    @Override
    protected void onBoundsChange(Rect bounds) {
        super.onBoundsChange(bounds);
        // Forwards bounds so the wrapped drawable draws in the same place.
        drawable.setBounds(bounds);
    }

    @Override
    public void run() {
        long now = SystemClock.uptimeMillis();
        long elapsedTime = now - this.startTime;
        // Example: 900 ms after start gives 180 degrees. The value keeps growing past 360, which
        // rotate treats like its remainder.
        this.angle = (int) (elapsedTime * 1.0f / (this.frameDelay * this.cycleFactor) * 360);

        invalidateSelf();
        // Unscheduling first keeps only one pending run at a time.
        unscheduleSelf(this);
        scheduleSelf(this, SystemClock.uptimeMillis() + frameDelay);
    }

    @Override
    public void setAlpha(int alpha) {
        drawable.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter cf) {
        drawable.setColorFilter(cf);
    }

    @Override
    public void start() {
        startTime = SystemClock.uptimeMillis();
        running = true;
        angle = 0;
        unscheduleSelf(this);
        // The first tick comes one frame delay after start.
        scheduleSelf(this, this.startTime + frameDelay);
    }

    @Override
    public void stop() {
        running = false;
        unscheduleSelf(this);
    }
}
