/*
 * Item animator for the clean result list that moves added rows from a start offset back to their
 * resting place. animateAdd first lets the base class handle the add, then positions the view at
 * translationYOffset vertically and 0 horizontally. animateAddImpl animates both translations to
 * zero over 500 ms, tracks the holder in addAnimations while it runs, and dispatches the start and
 * finish callbacks the base class uses to report completion.
 */
package com.pelvorix.android.pop.app.cleaner;

import android.view.View;

import androidx.core.view.ViewCompat;
import androidx.core.view.ViewPropertyAnimatorCompat;
import androidx.core.view.ViewPropertyAnimatorListener;
import androidx.recyclerview.widget.RecyclerView;

import com.pelvorix.android.ui.recycler.SlidingItemAnimator;

public class CleanResultAnimator extends SlidingItemAnimator {

	private int translationYOffset = 0;

	@Override
	public boolean animateAdd(RecyclerView.ViewHolder holder) {
		boolean ret = super.animateAdd(holder);
		//利用setTranslationY的方式把列表中的view往下偏移
		ViewCompat.setTranslationY(holder.itemView, translationYOffset);
		// Clears any horizontal offset so the add moves only vertically.
		ViewCompat.setTranslationX(holder.itemView, 0);
		return ret;
	}

	@Override
	protected void animateAddImpl(final RecyclerView.ViewHolder holder) {
        final View view = holder.itemView;
        // Removed again in onAnimationEnd before dispatchFinishedWhenDone runs.
        addAnimations.add(holder);

        final ViewPropertyAnimatorCompat animation = ViewCompat.animate(view);
        animation.translationX(0).translationY(0).setDuration(getAddDuration())
                .setListener(new ViewPropertyAnimatorListener() {
                    @Override
                    public void onAnimationStart(View v) {
                        dispatchAddStarting(holder);
                    }

                    @Override
                    public void onAnimationCancel(View view) {
                        // Snaps the view to its resting place if the move is interrupted.
                        ViewCompat.setTranslationX(view, 0);
                        ViewCompat.setTranslationY(view, 0);
                    }

                    @Override
                    public void onAnimationEnd(View view) {
                        // ViewCompat.animate returns the view's shared animator, so the listener
                        // is cleared to keep it from firing for later animations on the same view.
                        animation.setListener(null);
                        dispatchAddFinished(holder);
                        addAnimations.remove(holder);
                        dispatchFinishedWhenDone();
                    }
                }).start();
    }

	@Override
    public long getAddDuration() {
        // Add animations run for 500 ms.
        return 500;
    }
}
