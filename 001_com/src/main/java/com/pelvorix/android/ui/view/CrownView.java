/*
 * Draws a crown bitmap and plays a chain of three animations on it: a wobble, a flame bitmap
 * sweeping across the crown, and a burst of sparkle dots. startRotate wobbles the view, then
 * starts a single slide; when a slide ends it starts a pulse, and when a pulse ends it starts a
 * slide that repeats without end. Every start method first calls reset, which ends all animators
 * after removing their listeners, so cancelling one stage never triggers the next one. onDraw
 * picks what to draw from the shining and sliding flags, and onSizeChanged supplies the positions
 * and the pivot.
 */
package com.pelvorix.android.ui.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;

import androidx.annotation.Nullable;
import androidx.interpolator.view.animation.FastOutSlowInInterpolator;

import app.core.DensityUtils;

public class CrownView extends View {
    /**
     * 2 dp and 1.5 dp in pixels, used as the stroke widths of the outer and inner sparkle dots;
     * outerRadius is also the gap between the two dots of a ray.
     */
    private final int outerRadius;
    /**
     * Left edge of the flame bitmap, set by the slide animator.
     */
    private int slideX;
    private int baseX;
    private int baseY;
    /**
     * Distance from the center to each inner dot, grown by the pulse animator.
     */
    private int sparkleOffset;
    private int centerX;
    private int centerY;
    private int outerAlpha;
    private int innerAlpha;
    private boolean shining;
    private ValueAnimator pulseAnimator;
    private boolean sliding;
    private ObjectAnimator rotateAnimator;
    private ValueAnimator slideAnimator;
    private Paint maskPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Paint sparklePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Bitmap crownBitmap = ((BitmapDrawable) getResources().getDrawable(2131232166)).getBitmap();
    private Bitmap flameBitmap = ((BitmapDrawable) getResources().getDrawable(2131231857)).getBitmap();
    private final int innerRadius;

    public CrownView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        // With SRC_ATOP the flame only shows where the crown has already drawn pixels into the
        // same layer.
        this.maskPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_ATOP));
        this.sparklePaint.setColor(Color.WHITE);
        this.sparklePaint.setStrokeCap(Paint.Cap.ROUND);
        this.outerRadius = DensityUtils.dpToPx(getContext(), 2.0F);
        this.innerRadius = DensityUtils.dpToPx(getContext(), 1.5F);
    }

    private void drawCrown(Canvas canvas) {
        canvas.drawBitmap(this.crownBitmap, (float) this.baseX, (float) this.baseY, null);
    }

    /**
     * Eight rays 45° apart. Each ray has an inner dot sparkleOffset below the center, and an outer
     * dot rotated a further -9° and placed outerRadius farther out; the save and restore undo both
     * rotations.
     */
    private void drawSparkles(Canvas canvas) {
        int innerY = this.centerY + this.sparkleOffset;
        int outerY = innerY + this.outerRadius;
        for (int i = 0; i < 8; i++) {
            canvas.save();
            canvas.rotate((float) (i * 45), (float) this.centerX, (float) this.centerY);
            this.sparklePaint.setStrokeWidth((float) this.innerRadius);
            this.sparklePaint.setAlpha(this.innerAlpha);
            canvas.drawPoint((float) this.centerX, (float) innerY, this.sparklePaint);
            canvas.rotate(-9.0F, (float) this.centerX, (float) this.centerY);
            this.sparklePaint.setStrokeWidth((float) this.outerRadius);
            this.sparklePaint.setAlpha(this.outerAlpha);
            canvas.drawPoint((float) this.centerX, (float) outerY, this.sparklePaint);
            canvas.restore();
        }
    }

    private void startPulse() {
        reset();
        // Over 800 ms the dots move from the center out to 6/7 of the crown height, for example 0
        // to 60 px for a 70 px crown.
        this.pulseAnimator = ValueAnimator.ofInt(0, this.crownBitmap.getHeight() * 6 / 7);
        this.pulseAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                sparkleOffset = (Integer) animation.getAnimatedValue();
                float fraction = animation.getAnimatedFraction();
                if (fraction > 0.7 && fraction <= 0.9) {
                    innerAlpha = (int) (((0.7 - fraction) / 0.2) * 255.0);
                }
                // The outer dots fade linearly from 255 at fraction 0.8 to 0 at 1.0; for example
                // 0.9 gives 127.
                if (fraction >= 0.8) {
                    outerAlpha = (int) (((1.0f - fraction) / 0.2) * 255.0);
                }
                invalidate();
            }
        });
        this.pulseAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                outerAlpha = 0;
                innerAlpha = 0;
                shining = false;
                invalidate();
                startSlide(-1);
            }

            @Override
            public void onAnimationStart(Animator animation) {
                outerAlpha = 255;
                innerAlpha = 255;
                shining = true;
            }
        });
        this.pulseAnimator.setDuration(800L);
        this.pulseAnimator.setInterpolator(new FastOutSlowInInterpolator());
        this.pulseAnimator.start();
    }

    private void cancelAnimator(ValueAnimator animator) {
        // Listeners are removed before end() so that the end callback, which would start the next
        // stage, does not run.
        animator.removeAllUpdateListeners();
        animator.removeAllListeners();
        animator.end();
    }

    public void startRotate() {
        reset();
        // Animates setRotation through 0, 7, 0, -7 and 0 degrees. A repeat count of 2 gives three
        // 200 ms passes, and the swing is around the pivot set in onSizeChanged.
        this.rotateAnimator = ObjectAnimator.ofFloat(this, "Rotation", new float[]{0.0F, 7.0F, 0.0F, -7.0F, 0.0F});
        this.rotateAnimator.setRepeatCount(2);
        this.rotateAnimator.setDuration(200L);
        this.rotateAnimator.setInterpolator(new LinearInterpolator());
        this.rotateAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                CrownView.this.startSlide(0);
            }
        });
        this.rotateAnimator.start();
    }

    public void startSlide(int repeatCount) {
        reset();
        // A repeatCount of -1 is ValueAnimator.INFINITE, so that slide never ends by itself and
        // only reset stops it; 0 plays it once.
        boolean shouldReversed = repeatCount == -1;
        // The sweep starts one flame width left of the crown and ends one flame width past its
        // right edge, two widths for the endless case. For example baseX 10, crown 60 and flame 20
        // give -10 to 90 once, and -30 to 110 when repeating.
        int startX = this.baseX - this.flameBitmap.getWidth() * (shouldReversed ? 2 : 1);
        int endX = this.baseX + this.crownBitmap.getWidth() + this.flameBitmap.getWidth() * (shouldReversed ? 2 : 1);
        this.slideAnimator = ValueAnimator.ofInt(startX, endX);
        this.slideAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animator) {
                CrownView.this.slideX = (Integer) animator.getAnimatedValue();
                CrownView.this.invalidate();
            }
        });
        this.slideAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                sliding = false;
                startPulse();
            }

            @Override
            public void onAnimationStart(Animator animation) {
                sliding = true;
            }
        });
        this.slideAnimator.setDuration(2000L);
        this.slideAnimator.setRepeatCount(repeatCount);
        this.slideAnimator.start();
    }

    public void reset() {
        if (this.rotateAnimator != null) {
            cancelAnimator(this.rotateAnimator);
            this.rotateAnimator = null;
        }
        if (this.pulseAnimator != null) {
            cancelAnimator(this.pulseAnimator);
            this.pulseAnimator = null;
        }
        if (this.slideAnimator != null) {
            cancelAnimator(this.slideAnimator);
            this.slideAnimator = null;
        }
        this.sliding = false;
        this.shining = false;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (this.shining) {
            drawSparkles(canvas);
        }
        if (this.sliding) {
            // the flame is drawn with SRC_ATOP so it only shows over the crown's pixels
            int count = canvas.saveLayer(0.0F, 0.0F, (float) getWidth(), (float) getHeight(), null, Canvas.ALL_SAVE_FLAG);
            drawCrown(canvas);
            // Subtraction binds tighter than >>, so the flame is centered vertically: (height -
            // flameHeight) / 2.
            canvas.drawBitmap(this.flameBitmap, (float) this.slideX, (float) (getHeight() - this.flameBitmap.getHeight() >> 1), this.maskPaint);
            canvas.restoreToCount(count);
            return;
        }
        drawCrown(canvas);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // The width is always the crown bitmap's width; the height keeps whatever the parent
        // measured.
        setMeasuredDimension(this.crownBitmap.getWidth(), getMeasuredHeight());
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Centers the crown in the view. The pivot for the wobble is at the horizontal center and
        // at the crown's bottom edge, that is, half the crown height below the center.
        this.baseX = (getWidth() - this.crownBitmap.getWidth()) / 2;
        this.baseY = (getHeight() - this.crownBitmap.getHeight()) / 2;
        this.centerX = w / 2;
        this.centerY = h / 2;
        setPivotX((float) (w >> 1));
        setPivotY((float) (this.centerY + (this.crownBitmap.getHeight() >> 1)));
    }
}
