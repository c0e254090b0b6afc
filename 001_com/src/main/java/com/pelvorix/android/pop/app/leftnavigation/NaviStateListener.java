package com.pelvorix.android.pop.app.leftnavigation;

/**
 * Callback reporting a single dirty flag through onStateChanged.
 */
public interface NaviStateListener {
    void onStateChanged(boolean dirty);
}
