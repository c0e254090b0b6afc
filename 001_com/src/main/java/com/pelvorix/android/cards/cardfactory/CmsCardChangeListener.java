/*
 * Declares only an enum naming item-removed and item-edited change kinds.
 */
package com.pelvorix.android.cards.cardfactory;

public interface CmsCardChangeListener {
    public enum CHANGED {
        TYPE_ITEM_REMOVE, TYPE_ITEM_EDIT
    }

    ;
}
