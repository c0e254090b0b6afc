/*
 * Receives an ad failure: the channel, a numeric reason and a message.
 */
package com.pelvorix.android.pop.app.ad.cn;

public interface AdFailureCallback {
    void onFailed(AdChannel channel, int reason, String msg);
}
