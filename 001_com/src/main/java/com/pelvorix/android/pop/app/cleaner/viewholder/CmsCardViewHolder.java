/*
 * Keeps a card row's view with a type string and a selection flag. isAd is true only when the type
 * equals "ad", and a null type gives false.
 */
package com.pelvorix.android.pop.app.cleaner.viewholder;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class CmsCardViewHolder extends RecyclerView.ViewHolder {

    private String type;
    private boolean selected = false;

    protected CmsCardViewHolder(View itemView, String type) {
        super(itemView);
        this.type = type;
    }

    public boolean isAd() {
        return "ad".equals(type);
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
