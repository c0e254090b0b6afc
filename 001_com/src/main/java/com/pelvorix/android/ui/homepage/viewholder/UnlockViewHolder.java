/*
 * Wraps an UnlockCardView as a RecyclerView item. It gives the view full-width, wrapped-height
 * layout params because the view is not inflated into a parent, and passes lock items and card
 * click listeners straight through to it.
 */
package com.pelvorix.android.ui.homepage.viewholder;

import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.pelvorix.android.pop.app.unlock.UnlockCardView;

import app.core.LockItem;

/**
 * 解锁卡片.
 */

public class UnlockViewHolder extends RecyclerView.ViewHolder {
    private UnlockCardView unlockView;

    public UnlockViewHolder(UnlockCardView view) {
        super(view);
        this.unlockView = view;
        this.unlockView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    public void bindData(LockItem item){
        unlockView.bind(item);
    }

    public void setListener(UnlockCardView.OnCardClickListener listener) {
        unlockView.onCardClickListener = listener;
    }
}
