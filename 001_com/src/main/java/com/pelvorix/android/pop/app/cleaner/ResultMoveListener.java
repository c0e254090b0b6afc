/*
 * Ends the result animation chain by posting the stored runnable on the first result view 10 ms
 * after the third view's slide finishes. Start and cancel are ignored, so a cancelled slide never
 * posts it.
 */
package com.pelvorix.android.pop.app.cleaner;

import android.view.View;

import androidx.core.view.ViewPropertyAnimatorListener;

class ResultMoveListener implements ViewPropertyAnimatorListener {
    final ResultAnimatorListener outer;

    ResultMoveListener(ResultAnimatorListener listener) {
        this.outer = listener;
    }

    @Override
    public void onAnimationStart(View view) {

    }

    @Override
    public void onAnimationEnd(View view) {
        view = outer.firstView;
        view.postDelayed(outer.runnable, 10);
    }

    @Override
    public void onAnimationCancel(View view) {

    }
}
