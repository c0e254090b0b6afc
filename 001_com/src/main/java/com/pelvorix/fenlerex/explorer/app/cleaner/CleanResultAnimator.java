/*
 * Item animator that moves newly added rows from a vertical offset back to their resting position.
 * animateAdd lets the superclass record the add, then places the view at offsetY with no
 * horizontal shift. animateAddImpl animates both translations to 0 over getAddDuration (500 ms).
 * It keeps the holder in the inherited addAnimations list and reports start and finish so
 * RecyclerView knows when adds are complete.
 */
package com.pelvorix.fenlerex.explorer.app.cleaner;

import android.view.View;

import androidx.core.view.ViewCompat;
import androidx.core.view.ViewPropertyAnimatorCompat;
import androidx.core.view.ViewPropertyAnimatorListener;
import androidx.recyclerview.widget.RecyclerView;

import com.pelvorix.fenlerex.ui.recycler.SlidingItemAnimator;

public class CleanResultAnimator extends SlidingItemAnimator {
    private int offsetY = 0;

    @Override
    public boolean animateAdd(final RecyclerView.ViewHolder holder) {
        boolean result = super.animateAdd(holder);
        View itemView = holder.itemView;
        // Applied after super.animateAdd so these translations are the starting values
        // animateAddImpl animates from.
        ViewCompat.setTranslationY(itemView, (float) this.offsetY);
        ViewCompat.setTranslationX(itemView, 0.0f);
        return result;
    }

    @Override
    protected void animateAddImpl(final RecyclerView.ViewHolder holder) {
        final View view = holder.itemView;
        addAnimations.add(holder);
        final ViewPropertyAnimatorCompat animator = ViewCompat.animate(view);
        animator.translationX(0.0f).translationY(0.0f).setDuration(getAddDuration()).setListener(new ViewPropertyAnimatorListener() {
            @Override
            public void onAnimationCancel(View view) {
                // A cancelled add snaps the view to its resting place so a reused view is not left
                // offset.
                ViewCompat.setTranslationX(view, 0.0f);
                ViewCompat.setTranslationY(view, 0.0f);
            }

            @Override
            public void onAnimationStart(View view) {
                CleanResultAnimator.this.dispatchAddStarting(holder);
            }

            @Override
            public void onAnimationEnd(View view) {
                // ViewCompat.animate returns the same animator for a view, so the listener is
                // cleared before later animations on this view could trigger it again.
                animator.setListener(null);
                CleanResultAnimator.this.dispatchAddFinished(holder);
                CleanResultAnimator.this.addAnimations.remove(holder);
                // Runs after the removal so this holder no longer counts as running.
                CleanResultAnimator.this.dispatchFinishedWhenDone();
            }
        }).start();
    }

    @Override
    public long getAddDuration() {
        return 500;
    }
}
