/*
 * Runs the second half of the result animation. When the flip-out started in ScanResultAnimator
 * ends, the three result text views are offset from their resting spots and animated back. Once
 * the third view lands, ResultMoveListener posts the caller's runnable.
 */
package com.pelvorix.android.pop.app.cleaner;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.Activity;
import android.view.View;
import android.view.animation.DecelerateInterpolator;

import androidx.core.view.ViewCompat;

import com.pelvorix.android.pop.R;

class ResultAnimatorListener extends AnimatorListenerAdapter {
    final View firstView;
    final Activity activity;
    final View secondView;
    final View thirdView;
    final Runnable runnable;

    ResultAnimatorListener(View firstView, Activity activity, View secondView, View thirdView, Runnable runnable) {
        this.firstView = firstView;
        this.activity = activity;
        this.secondView = secondView;
        this.thirdView = thirdView;
        this.runnable = runnable;
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        super.onAnimationEnd(animation);

        // The first view starts half its own height below rest and slides up over 1000 ms at full
        // opacity from the start. For example, a view 80 px high gets a 40 px offset.
        int firstHeight = firstView.getHeight();
        int offset = firstHeight / 2;
        //第二个位移
        int secondOffset = activity.getResources().getDimensionPixelSize(
                R.dimen.page_title_margin_top);
        // The third view starts above rest by half its height plus the subtitle margin; the second
        // starts above rest by the title margin.
        int thirdOffset = secondView.getHeight() / 2
                + activity.getResources().getDimensionPixelSize(
                R.dimen.page_sub_title_margin_top);

        firstView.setTranslationY(offset);
        secondView.setTranslationY(-secondOffset);
        thirdView.setTranslationY(-thirdOffset);
        firstView.setAlpha(1.0f);

        ViewCompat.animate(firstView).translationYBy(-offset)
                .setDuration(1000)
                .setInterpolator(new DecelerateInterpolator(1.2f))
                .start();

        // The second and third views slide down and fade in together after a 500 ms delay, ending
        // 1500 ms after this callback.
        ViewCompat.animate(secondView).translationYBy(
                secondOffset)
                .alpha(1.0f)
                .setStartDelay(500)
                .setDuration(1000)
                .start();

        // Only the third view gets a listener, so the runnable follows the end of this slide.
        ViewCompat.animate(thirdView).translationYBy(
                thirdOffset)
                .alpha(1.0f)
                .setStartDelay(500)
                .setDuration(1000)
                .setListener(new ResultMoveListener(this))
                .start();
    }
}
