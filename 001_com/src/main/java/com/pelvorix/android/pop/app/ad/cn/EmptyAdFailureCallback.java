/*
 * Abstract AdFailureCallback with an empty onFailed, for subclasses that ignore failures.
 */
package com.pelvorix.android.pop.app.ad.cn;

public abstract class EmptyAdFailureCallback implements AdFailureCallback {
    @Override
    public void onFailed(AdChannel channel, int reason, String msg) {

    }
}
