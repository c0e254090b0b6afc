package com.pelvorix.android.pop.app.analysis.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;

/**
 * The turning mark shown while an analysis runs.
 */
public class AnalysisLoadingView extends ImageView {

    public AnalysisLoadingView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void startLoading() {
        RotateAnimation turn = new RotateAnimation(0f, 360f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        turn.setDuration(1200);
        turn.setRepeatCount(Animation.INFINITE);
        turn.setInterpolator(new LinearInterpolator());
        setVisibility(VISIBLE);
        startAnimation(turn);
    }

    public void stopLoading() {
        clearAnimation();
        setVisibility(GONE);
    }
}
