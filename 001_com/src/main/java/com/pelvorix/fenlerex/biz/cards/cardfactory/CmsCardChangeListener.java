/*
 * Names two card change kinds: item removed and item edited.
 */
package com.pelvorix.fenlerex.biz.cards.cardfactory;

/**
 * Cms-card-change listener
 */
public interface CmsCardChangeListener {

    enum CHANGED {
        TYPE_ITEM_REMOVE, TYPE_ITEM_EDIT
    }

}
