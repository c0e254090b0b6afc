/*
 * Callback contract for a card click giving view, card, position and source.
 */
package com.pelvorix.android.cards.cardfactory;

import android.view.View;

import app.core.BaseItem;

/**
 * 用于 RecyclerView 点击事件回调
 */
public interface CardClickListener {
    void onCardClick(View view, BaseItem card, int position, String from);
}
