/*
 * Failure callback used for reward video requests, adding nothing to AdFailureCallback.
 */
package com.pelvorix.android.pop.app.ad.cn;

public interface AdRequestListener extends AdFailureCallback {

}
