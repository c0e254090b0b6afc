/*
 * Callback that receives a list of card items once they have been loaded.
 */
package com.pelvorix.android.cards.cardfactory;

import app.core.BaseItem;

import java.util.List;

public interface CardListCallback {
    void onLoaded(List<BaseItem> items);
}
