/*
 * Starts the animated switch from the scan progress display to the result text. The progress view
 * and the result_anim view shrink from full size to 70%, fade out and rotate about the Y axis back
 * to 0 over 500 ms. After that, ResultAnimatorListener slides the three text views in and finally
 * runs the given runnable.
 */
package com.pelvorix.android.pop.app.cleaner;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.view.View;

import com.pelvorix.android.ui.view.ScanProgressView;
import com.pelvorix.android.view.CleanerController;
import com.pelvorix.android.pop.R;

public class ScanResultAnimator {
    public static void animateResult(Activity activity, CleanerController controller, final Runnable runnable) {

        // Returns without doing anything, and without running the runnable, when the activity,
        // controller or progress view is missing.
        if (null == activity || null == controller) {
            return;
        }
        final ScanProgressView progressView = controller.getScanProgressView();
        if (null == progressView) {
            return;
        }
        progressView.pause();

        final View resultView = activity.findViewById(R.id.result_anim);
        final View firstView = activity.findViewById(R.id.result_text_1);
        final View secondView = activity.findViewById(R.id.result_text_2);
        final View thirdView = activity.findViewById(R.id.result_text_3);
        // If any result view is missing it returns here, leaving the progress view paused and the
        // runnable not run.
        if (resultView == null || firstView == null || secondView == null
                || thirdView == null) {
            return;
        }

        firstView.setVisibility(View.VISIBLE);
        secondView.setVisibility(View.VISIBLE);
        thirdView.setVisibility(View.VISIBLE);

        progressView.stop();

        resultView.setAlpha(1.0f);
        // The text views are made visible but fully transparent; ResultAnimatorListener later
        // brings them to full opacity.
        firstView.setAlpha(0);
        secondView.setAlpha(0);
        thirdView.setAlpha(0);
        resultView.setRotationY(90);
        progressView.setRotationY(180);

        ValueAnimator animator = ValueAnimator.ofFloat((float)0, (float)1);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                float progress = (Float) valueAnimator.getAnimatedValue();
                // Inverted so values run from 1 to 0. At the halfway point, 0.5, both views have
                // scale 0.85 and alpha 0.5, with rotations of 45 and 90 degrees.
                progress = 1 - progress;
                float scale = 0.7f + 0.3f * progress;
                resultView.setScaleX(scale);
                resultView.setScaleY(scale);

                progressView.setScaleX(scale);
                progressView.setScaleY(scale);

                resultView.setAlpha(progress);
                progressView.setAlpha(progress);

                resultView.setRotationY(90 * progress);
                progressView.setRotationY(180 * progress);
            }
        });
        animator.addListener(new ResultAnimatorListener(firstView, activity, secondView, thirdView, runnable));
        animator.setDuration(500);
        animator.start();
    }
}
