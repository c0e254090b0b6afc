package com.pelvorix.android.ui.animation;

import android.content.Context;
import android.graphics.PointF;
import android.util.DisplayMetrics;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.LinearSmoothScroller;

/**
 * A slow smooth scroll whose speed is a factor: 1 takes 150 ms per inch-equivalent pixel run, a
 * higher factor goes faster. It scrolls up or down toward the target from the first shown row.
 */
public class SmoothScroller extends LinearSmoothScroller {
    private final LinearLayoutManager layoutManager;
    private float speed = 1f;

    public SmoothScroller(Context context, LinearLayoutManager layoutManager) {
        super(context);
        this.layoutManager = layoutManager;
    }

    public void setSpeed(float speed) {
        this.speed = speed;
    }

    public float getSpeed() {
        return speed;
    }

    @Override
    protected float calculateSpeedPerPixel(DisplayMetrics displayMetrics) {
        return 150f / displayMetrics.densityDpi / speed;
    }

    @Override
    public PointF computeScrollVectorForPosition(int targetPosition) {
        if (layoutManager.getChildCount() == 0) {
            return null;
        }
        int first = layoutManager.getPosition(layoutManager.getChildAt(0));
        return new PointF(0, targetPosition < first ? -1 : 1);
    }
}
