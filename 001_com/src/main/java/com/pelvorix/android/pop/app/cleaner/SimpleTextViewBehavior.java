/*
 * CoordinatorLayout behavior that, on top of the base animation, interpolates a TextView's text
 * size and color. The start values are read from the view in prepare; the end values come from
 * EasyCoordinatorView attributes. An end value left unset keeps that property at its start value.
 */
package com.pelvorix.android.pop.app.cleaner;

import android.animation.ArgbEvaluator;
import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.pelvorix.android.pop.R;

public class SimpleTextViewBehavior extends SimpleViewBehavior<TextView> {
    private float startTextSize;
    private float endTextSize;
    private int startTextColor;
    private int endTextColor;

    public SimpleTextViewBehavior(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.EasyCoordinatorView);
        // Integer.MAX_VALUE marks an attribute that was not set
        endTextSize = array.getDimension(13, Integer.MAX_VALUE);
        endTextColor = array.getColor(12, Integer.MAX_VALUE);

    }

    @Override
    protected void prepare(CoordinatorLayout parent, TextView child, View dependency) {
        super.prepare(parent, child, dependency);
        // Read here so the start is the view's actual size in pixels at the moment the animation
        // is prepared.
        startTextSize = child.getTextSize();
        startTextColor = child.getCurrentTextColor();
    }

    @Override
    public void onAnimationProgress(TextView view, float progress) {
        super.onAnimationProgress(view, progress);

        float textSize;
        if (endTextSize == Integer.MAX_VALUE) {
            textSize = startTextSize;
        }
        else {
            // Linear blend: start 40 px, end 20 px at progress 0.25 gives 35 px.
            textSize = (endTextSize - startTextSize) * progress + startTextSize;
        }
        view.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        // Color is blended per ARGB channel, only when an end color is set and the start color is
        // nonzero.
        if (endTextColor != Integer.MAX_VALUE && startTextColor != 0) {
            ArgbEvaluator argbEvaluator = new ArgbEvaluator();
            int color = (int) argbEvaluator.evaluate(progress, startTextColor, endTextColor);
            view.setTextColor(color);
        }

    }
}
