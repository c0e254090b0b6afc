/*
 * Account-state listener that keeps a reference to its LeftNavigationController; the controller
 * registers and unregisters it with AccountStateManager.
 */
package com.pelvorix.android.pop.app.leftnavigation;

import com.pelvorix.android.pop.app.account.util.AccountStateManager;

public final class LeftNavigationAccountListener implements AccountStateManager.AccountStateListener {
    public final LeftNavigationController controller;

    public LeftNavigationAccountListener(LeftNavigationController controller) {
        this.controller = controller;
    }
}
