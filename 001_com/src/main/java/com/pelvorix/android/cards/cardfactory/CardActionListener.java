/*
 * Callback contract delivering a card plus a string naming the action.
 */
package com.pelvorix.android.cards.cardfactory;

import app.core.BaseItem;

public interface CardActionListener {
    void onAction(BaseItem card, String actionType);
}
