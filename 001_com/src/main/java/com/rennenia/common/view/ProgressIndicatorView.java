/*
 * Draws three filled white dots in a row that pulse by scaling, each driven by its own repeating
 * animator. The first onLayout creates and starts the animators once. Each animator update writes
 * one entry of the shared scales array and requests a redraw, and onDraw reads those scales.
 * Attach, detach and visibility changes then start, cancel or end that same animator list through
 * setAnimationStatus, which does nothing until the first layout has created it.
 */
package com.rennenia.common.view;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

public class ProgressIndicatorView extends View {

    /**
     * Requested state for setAnimationStatus: START only starts stopped animators, while END and
     * CANCEL only act on running ones.
     */
    public enum AnimStatus {
        START,
        END,
        CANCEL
    }

    Paint paint;
    private boolean started;
    private List<Animator> animators;
    /**
     * Current scale of each dot, with index 0 the leftmost. Animator callbacks write it and onDraw
     * reads it.
     */
    private float[] scales = new float[]{1f, 1f, 1f};

    public ProgressIndicatorView(Context context, AttributeSet attr) {
        super(context, attr);
        initPaint(attr, 0);
    }

    private int dp(int dp) {
        // Density is cast to int before multiplying, so a density of 2.75 with 45 gives 2 × 45 =
        // 90 pixels.
        return ((int) getContext().getResources().getDisplayMetrics().density) * dp;
    }

    private void initPaint(AttributeSet attrs, int defStyleAttr) {
        paint = new Paint();
        paint.setColor(Color.WHITE);
        paint.setStyle(Paint.Style.FILL);
        paint.setAntiAlias(true);
    }

    /**
     * EXACTLY takes the spec size. AT_MOST caps the default, so a default of 90 under AT_MOST 60
     * gives 60. UNSPECIFIED keeps the default.
     */
    private int resolveMeasuredSize(int defaultSize, int measureSpec) {
        int result = defaultSize;
        int specMode = MeasureSpec.getMode(measureSpec);
        int specSize = MeasureSpec.getSize(measureSpec);
        if (specMode == MeasureSpec.EXACTLY) {
            result = specSize;
        } else if (specMode == MeasureSpec.AT_MOST) {
            result = Math.min(defaultSize, specSize);
        }
        return result;
    }

    void startAnimations() {
        animators = createAnimators();
    }

    /**
     * Builds three animators that each take a dot from full size to 0.3 and back in 750 ms,
     * repeating forever. Their start delays of 120, 240 and 360 ms make the dots pulse in
     * sequence. Each animator is started here before the list is returned.
     */
    public List<Animator> createAnimators() {
        List<Animator> animatorList = new ArrayList<>();
        int[] delays = new int[]{120, 240, 360};
        for (int i = 0; i < 3; i++) {
            final int index = i;
            ValueAnimator scaleAnim = ValueAnimator.ofFloat(1f, 0.3f, 1f);
            scaleAnim.setDuration(750L);
            scaleAnim.setRepeatCount(ValueAnimator.INFINITE);
            scaleAnim.setStartDelay(delays[i]);
            scaleAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    scales[index] = (float) animation.getAnimatedValue();
                    // postInvalidate rather than invalidate, so a redraw can be requested from any
                    // thread.
                    postInvalidate();
                }
            });
            scaleAnim.start();
            animatorList.add(scaleAnim);
        }
        return animatorList;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Restarts animators cancelled by an earlier detach; before the first layout there are none.
        if (getVisibility() == VISIBLE) {
            setAnimationStatus(AnimStatus.START);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        setAnimationStatus(AnimStatus.CANCEL);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The radius leaves 8 pixels for the two 4-pixel gaps and fits three diameters in the
        // shorter side. For a 90 by 90 view the radius is 82/6 ≈ 13.67 and the centers land at
        // about 13.67, 45 and 76.33, so the middle dot sits at the view center.
        float radius = (Math.min(getWidth(), getHeight()) - 8) / 6f;
        float startPointX = (getWidth() / 2) - ((2 * radius) + 4);
        float pointY = getHeight() / 2;
        int space = 4;
        for (int i = 0; i < 3; i++) {
            // Each dot is translated to its center and scaled around it. save and restore keep one
            // dot's transform from carrying into the next.
            canvas.save();
            canvas.translate(startPointX + (2 * radius) * i + (i * space), pointY);
            //设置缩放
            canvas.scale(scales[i], scales[i]);
            //圆心半径
            canvas.drawCircle(0, 0, radius, paint);
            canvas.restore();
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // The started flag makes the animators get created only once. Without it, every later
        // layout would create and start another set.
        if (!started) {
            started = true;
            startAnimations();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Defaults to a 45 dp square when the parent does not fix the size.
        setMeasuredDimension(resolveMeasuredSize(dp(45), widthMeasureSpec),
                resolveMeasuredSize(dp(45), heightMeasureSpec));
    }

    public void setAnimationStatus(AnimStatus animStatus) {
        // Animators exist only after the first onLayout, so earlier calls are ignored.
        if (animators == null) {
            return;
        }
        int size = animators.size();
        for (int i = 0; i < size; i++) {
            Animator animator = animators.get(i);
            boolean animating = animator.isRunning();
            switch (animStatus) {
                case START:
                    if (animating) {
                        break;
                    } else {
                        animator.start();
                    }
                    break;
                case END:
                    if (animating) {
                        // end() jumps the animator to its final value of 1, so a hidden view's
                        // dots return to full size. cancel() instead stops at the current value.
                        animator.end();
                    } else {
                        break;
                    }
                    break;
                case CANCEL:
                    if (animating) {
                        animator.cancel();
                    } else {
                        break;
                    }
                    break;
            }
        }
    }

    @Override
    public void setVisibility(int visibility) {
        // Acts only on a real change, so setting the same visibility again neither restarts nor
        // ends the animators.
        if (getVisibility() != visibility) {
            super.setVisibility(visibility);
            if (visibility == GONE || visibility == INVISIBLE) {
                setAnimationStatus(AnimStatus.END);
            } else {
                setAnimationStatus(AnimStatus.START);
            }
        }
    }
}
