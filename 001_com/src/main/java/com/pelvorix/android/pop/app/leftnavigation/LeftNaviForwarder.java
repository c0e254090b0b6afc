/*
 * Adapts theme callbacks for a LeftNavigationController. Busy-state changes go straight to its
 * onAccountStateChanged, while status and finish events are handed to ThemeUiHelper with this
 * forwarder as the source.
 */
package com.pelvorix.android.pop.app.leftnavigation;

import app.core.ThemeListener;
import app.core.ThemeUiHelper;

public final class LeftNaviForwarder implements ThemeListener {
    
    public final LeftNavigationController target;

    public LeftNaviForwarder(LeftNavigationController leftNavigationController) {
        this.target = leftNavigationController;
    }

    
    @Override
    public void onStatusChanged(boolean first, boolean second) {
        ThemeUiHelper.notifyStatusChanged(this, first, second);
    }

    
    @Override
    public final void onBusyChanged(boolean state) {
        this.target.onAccountStateChanged(state);
    }

    
    @Override
    public void onFinish() {
        ThemeUiHelper.notifyFinished(this);
    }
}
