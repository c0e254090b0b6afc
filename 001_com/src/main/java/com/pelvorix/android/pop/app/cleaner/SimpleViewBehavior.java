/*
 * Implements a coordinator behavior configured from EasyCoordinatorView attributes, where
 * Integer.MAX_VALUE or Float.MAX_VALUE marks a target left unset. The first onDependentViewChanged
 * captures the start state of the child and the dependency. Every change then turns the configured
 * dependency property into a progress fraction from 0 to 1 and applies it. onLayoutChild reapplies
 * it after each layout once that state exists. A fraction is applied either by sampling a loaded
 * view animation at fraction times 100 ms or, without one, by interpolating each configured target
 * property from its start value.
 */
package com.pelvorix.android.pop.app.cleaner;

import android.animation.ArgbEvaluator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.Transformation;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.pelvorix.android.pop.R;

/**
 * A {@link CoordinatorLayout.Behavior} that translates, scales, fades, recolors and rotates its
 * child in proportion to how far a dependent sibling view has changed its size or position.
 * The behavior and its parameters can be configured in the view's layout XML.
 */
public class SimpleViewBehavior<V extends View> extends CoordinatorLayout.Behavior<V> {

    // which property of the dependency drives the progress
    private static final int SIMPLE_VIEW_POS_HEIGHT = 0;
    private static final int SIMPLE_VIEW_POS_WIDTH = 1;
    private static final int SIMPLE_VIEW_POS_LEFT = 2;
    private static final int SIMPLE_VIEW_POS_TOP = 3;

    /**
     * One of the SIMPLE_VIEW_POS_* values, defaulting to width. Any other value yields progress 0.
     */
    private int mode;
    /**
     * Captured only when the child's background is a ColorDrawable. It stays 0 otherwise, which
     * disables colour blending.
     */
    private int startBackgroundColor;
    private int startWidth;
    private int startHeight;
    private float startAlpha;
    private float startRotationX;
    private float startRotationY;

    private int targetX;
    private int targetY;
    /**
     * Target width and height in pixels, read as dimensions. The applied scale is the interpolated
     * size divided by the start size.
     */
    private int targetScaleX;
    private int targetScaleY;

    private int targetLeft;
    private int targetTop;
    private int targetWidth;
    private int targetHeight;
    private int targetBackgroundColor;
    private float targetAlpha;
    private float targetRotationX;
    private float targetRotationY;

    /**
     * Dependency position and size at capture time; the fraction measures change against these.
     */
    private int dependentX;
    private int dependentY;
    private int dependentWidth;
    private int dependentHeight;
    /**
     * Reset to the child's layout left and top on every dependency change.
     */
    private int startX;
    private int startY;

    private int dependencyId;
    private int animationResId;
    private Animation animation;

    /**
     * Set once by captureStartState. After that, start values are not recaptured, apart from
     * startX and startY.
     */
    private boolean initialized;

    public SimpleViewBehavior(Context context, AttributeSet attrs) {
        super(context, attrs);

        // Attributes are read by index into the styleable array. Each MAX_VALUE default marks that
        // target as unset, and a 0 id means no dependency or no animation.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.EasyCoordinatorView);
        dependencyId = a.getResourceId(6, 0);
        mode = a.getInt(5, SIMPLE_VIEW_POS_WIDTH);
        targetLeft = a.getDimensionPixelOffset(3, Integer.MAX_VALUE);
        targetTop = a.getDimensionPixelOffset(4, Integer.MAX_VALUE);
        targetWidth = a.getDimensionPixelOffset(2, Integer.MAX_VALUE);
        targetHeight = a.getDimensionPixelOffset(1, Integer.MAX_VALUE);
        targetX = a.getDimensionPixelOffset(15, Integer.MAX_VALUE);
        targetY = a.getDimensionPixelOffset(16, Integer.MAX_VALUE);
        targetScaleX = a.getDimensionPixelOffset(14, Integer.MAX_VALUE);
        targetScaleY = a.getDimensionPixelOffset(9, Integer.MAX_VALUE);
        targetBackgroundColor = a.getColor(8, Integer.MAX_VALUE);
        targetAlpha = a.getFloat(7, Float.MAX_VALUE);
        targetRotationX = a.getFloat(10, Float.MAX_VALUE);
        targetRotationY = a.getFloat(11, Float.MAX_VALUE);
        animationResId = a.getResourceId(0, 0);
        a.recycle();
    }

    /**
     * Reached only on the first dependency change, while initialized is still false.
     */
    protected void captureStartState(CoordinatorLayout parent, V child, View dependency) {
        dependentX = (int) dependency.getX();
        dependentY = (int) dependency.getY();
        dependentWidth = dependency.getWidth();
        dependentHeight = dependency.getHeight();
        startX = (int) child.getX();
        startY = (int) child.getY();
        startWidth = child.getWidth();
        startHeight = child.getHeight();

        startAlpha = child.getAlpha();
        startRotationX = child.getRotationX();
        startRotationY = child.getRotationY();
        if (child.getBackground() instanceof ColorDrawable) {
            startBackgroundColor = ((ColorDrawable) child.getBackground()).getColor();
        }

        // The animation is sized against the child and parent as they are at this moment.
        if (animationResId != 0) {
            animation = AnimationUtils.loadAnimation(child.getContext(), animationResId);
            animation.initialize(child.getWidth(), child.getHeight(), parent.getWidth(), parent.getHeight());
        }

        // adjust target for fitsSystemWindows
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN && parent.getFitsSystemWindows()) {
            // With fitsSystemWindows on, a set targetY is moved down by the system status bar
            // height, or by 0 if that dimension isn't found.
            if (targetY != Integer.MAX_VALUE) {
                int statusBarHeightId = parent.getContext().getResources()
                        .getIdentifier("status_bar_height", "dimen", "android");
                int statusBarHeight = 0;
                if (statusBarHeightId > 0) {
                    statusBarHeight = parent.getContext().getResources().getDimensionPixelSize(statusBarHeightId);
                }
                targetY += statusBarHeight;
            }
        }

        initialized = true;
    }

    /**
     * Example in height mode: start 400, target 100 and current 250 give |250-400| / |100-400| =
     * 0.5.
     */
    public void updateFromDependent(V child, View dependency) {
        float fraction = 0;
        float current;
        float start;
        float target;

        switch (mode) {
            case SIMPLE_VIEW_POS_HEIGHT:
                start = dependentHeight;
                current = dependency.getHeight();
                target = targetHeight;
                break;
            case SIMPLE_VIEW_POS_WIDTH:
                start = dependentWidth;
                current = dependency.getWidth();
                target = targetWidth;
                break;
            case SIMPLE_VIEW_POS_LEFT:
                start = dependentX;
                current = dependency.getX();
                target = targetLeft;
                break;
            case SIMPLE_VIEW_POS_TOP:
                start = dependentY;
                current = dependency.getY();
                target = targetTop;
                break;
            default:
                start = 0;
                current = 0;
                target = Integer.MAX_VALUE;
                break;
        }

        // an unset target leaves the progress at 0
        if (target != Integer.MAX_VALUE) {
            fraction = Math.abs(current - start) / Math.abs(target - start);
        }

        // Clamped at 1 so that moving the dependency past its target doesn't overshoot. No lower
        // clamp is needed, since both terms are absolute values.
        if (fraction > 1)
            fraction = 1;

        applyProgress(child, fraction);
    }

    public void applyProgress(V child, float fraction) {
        // The animation is restricted to 100 ms and sampled at fraction*100 ms; for example,
        // fraction 0.25 reads the transformation at 25 ms. The result is applied through a
        // zero-length fill-after animation so that it stays on the child.
        if (animation != null) {
            animation.setStartTime(0);
            animation.restrictDuration(100);
            Transformation transformation = new Transformation();
            animation.getTransformation((long) (fraction * 100), transformation);
            child.startAnimation(new TransformationAnimation(transformation));
        } else {
            // Translations move from the start position towards the target position; an unset
            // target keeps that axis at 0.
            float transX = targetX == Integer.MAX_VALUE ? 0 : (targetX - startX) * fraction;
            float transY = targetY == Integer.MAX_VALUE ? 0 : (targetY - startY) * fraction;
            // Scaling interpolates between start size and target size in pixels. For example,
            // width 200 to 100 at fraction 1 gives scale 0.5 and shifts transX by a further -50,
            // which with the default centre pivot keeps the left edge where it was.
            if (targetScaleX != Integer.MAX_VALUE || targetScaleY != Integer.MAX_VALUE) {
                float scaleX = targetScaleX == Integer.MAX_VALUE ? startWidth : startWidth + (targetScaleX - startWidth) * fraction;
                float scaleY = targetScaleY == Integer.MAX_VALUE ? startHeight : startHeight + (targetScaleY - startHeight) * fraction;
                child.setScaleX(scaleX / startWidth);
                child.setScaleY(scaleY / startHeight);
                transX = transX - (startWidth - scaleX) / 2;
                transY = transY - (startHeight - scaleY) / 2;
            }
            child.setTranslationX(transX);
            child.setTranslationY(transY);
            if (targetAlpha != Float.MAX_VALUE) {
                child.setAlpha(startAlpha + (targetAlpha - startAlpha) * fraction);
            }

            // Colour blends through ArgbEvaluator only when a target is set and a non-zero start
            // colour was captured.
            if (targetBackgroundColor != Integer.MAX_VALUE && startBackgroundColor != 0) {
                ArgbEvaluator evaluator = new ArgbEvaluator();
                int currentColor = (Integer) evaluator.evaluate(fraction, startBackgroundColor, targetBackgroundColor);
                child.setBackgroundColor(currentColor);
            }

            if (targetRotationX != Float.MAX_VALUE) {
                child.setRotationX(startRotationX + (targetRotationX - startRotationX) * fraction);
            }

            if (targetRotationY != Float.MAX_VALUE) {
                child.setRotationY(startRotationY + (targetRotationY - startRotationY) * fraction);
            }
        }
        child.requestLayout();
    }

    @Override
    public boolean layoutDependsOn(CoordinatorLayout parent, V child, View dependency) {
        // Only the sibling whose id matches the configured dependency id drives this child.
        return dependency.getId() == dependencyId;
    }

    @Override
    public boolean onDependentViewChanged(CoordinatorLayout parent, V child, View dependency) {
        if (!initialized) {
            captureStartState(parent, child, dependency);
        }
        // Left and top exclude translation, unlike getX and getY. Target translations are
        // therefore measured from the layout position rather than from where earlier progress
        // moved the child.
        startX = child.getLeft();
        startY = child.getTop();
        updateFromDependent(child, dependency);
        // don't modify the view's layout bounds
        return false;
    }

    @Override
    public boolean onLayoutChild(CoordinatorLayout parent, V child, int layoutDirection) {
        boolean handled = super.onLayoutChild(parent, child, layoutDirection);
        if (initialized) {
            // Reapplies the current progress after each layout, using the first listed dependency;
            // this runs only once captureStartState has seen a dependency.
            View dependency = parent.getDependencies(child).get(0);
            updateFromDependent(child, dependency);
        }
        return handled;
    }

    /**
     * Wraps one fixed Transformation. Zero duration and fill-after keep it applied, and each frame
     * composes it into that frame's transformation.
     */
    private static class TransformationAnimation extends Animation {
        private Transformation transformation;

        public TransformationAnimation(Transformation transformation) {
            this.transformation = transformation;
            setDuration(0);
            setFillAfter(true);
        }

        @Override
        protected void applyTransformation(float interpolatedTime, Transformation t) {
            t.compose(transformation);
            super.applyTransformation(interpolatedTime, t);
        }
    }
}
