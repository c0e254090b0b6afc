/*
 * Callback signalling that an ad finished, with no arguments or result.
 */
package com.pelvorix.android.pop.app.ad.cn;

public interface AdDoneCallback {
    void onDone();
}
