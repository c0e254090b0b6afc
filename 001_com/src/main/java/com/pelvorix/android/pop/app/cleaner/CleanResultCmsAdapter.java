/*
 * Card adapter for the clean result screen, built on CmsCardBaseAdapter, which supplies the card
 * count, card types, holder creation and binding. Each card view attached to the window gets a 700
 * ms flip-in rotation around its top edge until animationsFinished becomes true. That flag is set
 * when the last running rotation ends, when any rotation is cancelled, or on destroy. Ad cards are
 * bound only once per holder, cards of type -1000 are hidden, and a null holder from the factory
 * is replaced with a blank TextView.
 */
package com.pelvorix.android.pop.app.cleaner;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.view.ViewCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.pelvorix.android.cards.cardfactory.CmsCardBaseAdapter;
import com.pelvorix.android.pop.app.cleaner.viewholder.CleanResultCmsCardViewHolder;
import com.pelvorix.android.pop.app.cleaner.viewholder.CmsCardViewHolder;

import java.util.ArrayList;
import java.util.List;

public class CleanResultCmsAdapter extends CmsCardBaseAdapter<Object> {
    private Activity activity;
    /**
     * Only stored and returned through its getter in this class.
     */
    private long pendingDelay;
    /**
     * Holders whose rotation is still running; it becoming empty ends the entrance phase.
     */
    protected ArrayList<RecyclerView.ViewHolder> animatingHolders = new ArrayList<>();
    /**
     * Once true, newly attached cards no longer rotate; this class never sets it back to false.
     */
    private boolean animationsFinished = false;
    /**
     * When non-null, this is posted on the next animation frame after each rotation ends.
     */
    private Runnable endAction;

    public CleanResultCmsAdapter(Activity activity) {
        super(activity);
        this.activity = activity;
    }

    private void animateRotateIn(final RecyclerView.ViewHolder holder) {
        final View view = holder.itemView;
        animatingHolders.add(holder);
        // A pivot at the top makes the card hinge from its top edge.
        view.setPivotY(0);
        // Five equal 140 ms segments swing 90 to -90 to 40 to -20 to 10 to 0 degrees, so the card
        // settles with shrinking overshoot.
        ObjectAnimator animator = ObjectAnimator.ofFloat(view, "rotationX", 90, -90, 40, -20, 10, 0);
        final AnimatorSet set = new AnimatorSet();
        animator.setDuration(700);
        set.playTogether(animator);
        set.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                set.addListener(null);
                animatingHolders.remove(holder);

                // If three cards start together, only the last one to end sets the flag.
                if (animatingHolders.isEmpty()) {
                    animationsFinished = true;
                }
                if (endAction != null) {
                    ViewCompat.postOnAnimation(view, endAction);
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                // A single cancel ends the entrance phase for every card and drops all tracking.
                animationsFinished = true;
                animatingHolders.clear();
            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        set.start();
    }

    public long getPendingDelay() {
        return pendingDelay;
    }

    public void setPendingDelay(long pendingDelay) {
        this.pendingDelay = pendingDelay;
    }

    @Override
    public List<Object> loadData() {
        return new ArrayList<>();
    }

    @Override
    public void onDataLoaded() {
        super.onDataLoaded();
    }

    @Override
    public int getItemCount() {
        // Count and types both come from the base class's card list.
        return getItemSize();
    }

    @Override
    public int getItemViewType(int position) {
        return getCardType(position);
    }

    @Override
    public void destroy() {
        super.destroy();
        animationsFinished = true;
        if (animatingHolders != null) {
            animatingHolders.clear();
        }
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        int vw = recyclerView.getWidth();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Cards of type -1000 take a slot but are hidden.
        if (getItemViewType(position) == -1000) {
            holder.itemView.setVisibility(View.GONE);
        } else if (holder instanceof CmsCardViewHolder) {
            CmsCardViewHolder viewHolder = ((CmsCardViewHolder) holder);

            if (viewHolder.isAd()) {
                // The selected flag marks an ad holder as already bound, so later binds of the
                // same holder skip bindCard.
                if (!viewHolder.isSelected()) {
                    bindCard(holder, position);
                    viewHolder.setSelected(true);
                }
            } else {
                bindCard(holder, position);
            }
        } else {
            bindCard(holder, position);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder = createCardViewHolder(parent, viewType);
        if (viewHolder == null) {
            // RecyclerView requires a non-null holder, so unknown types get an empty TextView.
            viewHolder = new RecyclerView.ViewHolder(new TextView(activity)) {};
        }
        return viewHolder;
    }

    @Override
    public void onViewAttachedToWindow(RecyclerView.ViewHolder holder) {
        super.onViewAttachedToWindow(holder);
        // Cards attached after the entrance phase appear without rotating.
        if (animationsFinished) {
            return;
        }
        animateRotateIn(holder);
    }

    @Override
    public void onViewRecycled(RecyclerView.ViewHolder holder) {
        super.onViewRecycled(holder);
    }

    @Override
    public RecyclerView.ViewHolder createHolder(View itemView, String cardName) {
        // Every card holder this adapter creates is a CleanResultCmsCardViewHolder carrying its
        // card name.
        return new CleanResultCmsCardViewHolder(activity, itemView, cardName);
    }
}
