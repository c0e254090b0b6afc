package com.pelvorix.android.ui.view;

import android.view.animation.Animation;

/**
 * When a window tile's closing animation ends, asks the window screen to close that window.
 */
class CloseAnimationListener implements Animation.AnimationListener {
    private final PopMultiWindowGrid grid;

    CloseAnimationListener(PopMultiWindowGrid grid) {
        this.grid = grid;
    }

    @Override
    public void onAnimationStart(Animation animation) {
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        grid.postAction(2, grid.position);
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }
}
