/*
 * Animates a TextView's size and color like SimpleTextViewBehavior, and at full progress also
 * rewrites the text. The text is cached on the first progress callback. When it has a line break,
 * reaching progress 1 joins the lines into one and sets a size meant to fit the first line's
 * estimated width. Below 1, the cached text is restored.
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

public class SimpleTextViewCleanBehavior extends SimpleViewBehavior<TextView> {
    private float startTextSize;
    private float endTextSize;
    private int startTextColor;
    private int endTextColor;
    /**
     * Index of the first line break in fullText, or -1.
     */
    private int newlineIndex = -1;
    private int fitTextWidth = 0;
    private String fullText = "";

    public SimpleTextViewCleanBehavior(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.EasyCoordinatorView);
        // Integer.MAX_VALUE marks an attribute that was not set
        endTextSize = array.getDimension(13, Integer.MAX_VALUE);
        endTextColor = array.getColor(12, Integer.MAX_VALUE);

    }

    @Override
    protected void prepare(CoordinatorLayout parent, TextView child, View dependency) {
        super.prepare(parent, child, dependency);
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
            textSize = (endTextSize - startTextSize) * progress + startTextSize;
        }
        view.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        if (endTextColor != Integer.MAX_VALUE && startTextColor != 0) {
            ArgbEvaluator argbEvaluator = new ArgbEvaluator();
            int color = (int) argbEvaluator.evaluate(progress, startTextColor, endTextColor);
            view.setTextColor(color);
        }
        // The text is captured only once, so later setText calls here do not change the cache.
        if (fullText.length() == 0) {
            fullText = view.getText().toString();
            newlineIndex = fullText.indexOf("\n");
        }
        if (progress == 1) {
            if (newlineIndex != -1) {
                // fully collapsed: join the lines and shrink the text to fit one line
                String smallText = fullText.substring(0, newlineIndex);
                // Estimates the width as the first line's characters times startTextSize, then
                // divides it by the joined length. Example: "12\nMB" at 60 px gives 2 × 60 = 120,
                // and 120 / 4 = 30 px. The division is integer, so any fraction is dropped, and
                // this size replaces the interpolated one.
                int smallWidth = (int) (smallText.length() * startTextSize);
                fitTextWidth = smallWidth;
                float fixTextSize = fitTextWidth / fullText.replace("\n", "").length();
                view.setTextSize(TypedValue.COMPLEX_UNIT_PX, fixTextSize);
                view.setText(fullText.replace("\n", ""));
            } else {
                view.setText(fullText);
            }

        } else {
            // Below full progress the original multi-line text is restored on every callback.
            view.setText(fullText);
        }

    }
}
