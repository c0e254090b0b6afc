/*
 * Shows CMS cards from CmsCardBaseAdapter and flips each card in as it attaches to the window,
 * until the intro animation phase ends. Item count and types come from the base card methods.
 * onViewAttachedToWindow starts a rotationX animation while animationsDone is false, and
 * animatingHolders tracks the running ones. The phase ends when the last running animation
 * finishes, when any one is cancelled, or on release, and it never restarts. Binding hides type
 * -1000 rows and binds bind-once holders only the first time.
 */
package com.pelvorix.fenlerex.explorer.app.cleaner;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.view.ViewCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.pelvorix.fenlerex.biz.cards.cardfactory.CmsCardBaseAdapter;
import com.pelvorix.fenlerex.explorer.app.cleaner.viewholder.CleanResultCmsCardViewHolder;
import com.pelvorix.fenlerex.explorer.app.cleaner.viewholder.CmsCardViewHolder;

import java.util.ArrayList;
import java.util.List;

public class CleanResultCmsAdapter extends CmsCardBaseAdapter<Object> {
    private Activity activity;
    /**
     * Holders whose flip-in animation is still running.
     */
    protected ArrayList<RecyclerView.ViewHolder> animatingHolders = new ArrayList<>();
    /**
     * Set to true only, in the end and cancel callbacks and in release; once true, attached cards
     * no longer animate.
     */
    private boolean animationsDone = false;
    private long delay;
    /**
     * Posted on the next animation frame of a card whose animation ends, if set.
     */
    private Runnable pendingAction;

    public CleanResultCmsAdapter(Activity activity) {
        super(activity);
        this.activity = activity;
    }

    private void animateHolderIn(final RecyclerView.ViewHolder holder) {
        final View itemView = holder.itemView;
        animatingHolders.add(holder);
        // Pivot at the top edge so the card swings about its top like a flap.
        itemView.setPivotY(0.0f);
        // Starts edge-on at 90°, overshoots to -90°, then settles through 40°, -20° and 10° to 0°;
        // the five segments share the 700 ms.
        ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(itemView, "rotationX", 90.0f, -90.0f, 40.0f, -20.0f, 10.0f, 0.0f);
        final AnimatorSet animatorSet = new AnimatorSet();
        objectAnimator.setDuration(700L);
        animatorSet.playTogether(objectAnimator);
        animatorSet.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationCancel(Animator animation) {
                // Cancelling any one card ends the whole intro and forgets every tracked holder.
                CleanResultCmsAdapter.this.animationsDone = true;
                CleanResultCmsAdapter.this.animatingHolders.clear();
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                animatorSet.addListener(null);
                CleanResultCmsAdapter.this.animatingHolders.remove(holder);
                // The phase ends only when the last running card finishes; cards that attach
                // earlier still animate.
                if (CleanResultCmsAdapter.this.animatingHolders.isEmpty()) {
                    CleanResultCmsAdapter.this.animationsDone = true;
                }
                if (CleanResultCmsAdapter.this.pendingAction != null) {
                    // Posted after every finished card animation, not only the last one.
                    ViewCompat.postOnAnimation(itemView, CleanResultCmsAdapter.this.pendingAction);
                }
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }

            @Override
            public void onAnimationStart(Animator animation) {
            }
        });
        animatorSet.start();
    }

    public long getDelay() {
        return this.delay;
    }

    @Override
    public int getItemCount() {
        return getCardCount();
    }

    @Override
    public int getItemViewType(int i) {
        return getCardType(i);
    }

    @Override
    public void onViewRecycled(RecyclerView.ViewHolder holder) {
        super.onViewRecycled(holder);
    }

    @Override
    public void release() {
        super.release();
        this.animationsDone = true;
        ArrayList<RecyclerView.ViewHolder> arrayList = this.animatingHolders;
        if (arrayList != null) {
            arrayList.clear();
        }
    }

    public void setDelay(long delay) {
        this.delay = delay;
    }

    @Override
    public RecyclerView.ViewHolder createCardHolder(View view, String feedType) {
        return new CleanResultCmsCardViewHolder(this.activity, view, feedType);
    }

    @Override
    public List<Object> loadCardData() {
        // Supplies no card data of its own.
        return new ArrayList<>();
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        recyclerView.getWidth();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int index) {
        // Type -1000 positions are bound hidden.
        if (getItemViewType(index) == -1000) {
            holder.itemView.setVisibility(View.GONE);
        } else if (holder instanceof CmsCardViewHolder) {
            CmsCardViewHolder cmsCardViewHolder = (CmsCardViewHolder) holder;
            // Holders that are not bind-once rebind on every call; bind-once holders bind only
            // until setBound(true) is recorded, then keep their first content.
            if (!cmsCardViewHolder.isBindOnce()) {
                bindCard(holder, index);
            } else if (!cmsCardViewHolder.isBound()) {
                bindCard(holder, index);
                cmsCardViewHolder.setBound(true);
            }
        } else {
            bindCard(holder, index);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int type) {
        RecyclerView.ViewHolder holder = createCardViewHolder(parent, type);
        if (holder == null) {
            // Unknown types get a blank TextView holder so this method never returns null.
            return new RecyclerView.ViewHolder(new TextView(this.activity)) {
            };
        }
        return holder;
    }

    @Override
    public void onDataChanged() {
        super.onDataChanged();
    }

    @Override
    public void onViewAttachedToWindow(RecyclerView.ViewHolder holder) {
        super.onViewAttachedToWindow(holder);
        // Runs on every attach during the intro, so a card scrolled out and back before the intro
        // ends animates again.
        if (!this.animationsDone) {
            animateHolderIn(holder);
        }
    }
}
