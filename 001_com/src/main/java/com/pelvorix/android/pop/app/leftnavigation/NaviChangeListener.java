package com.pelvorix.android.pop.app.leftnavigation;

/**
 * Callback that LeftNaviManager.saveState invokes after storing new navigation state.
 */
public interface NaviChangeListener {
    void onChanged();
}
