/*
 * Empty interface taken by PremiumSplashPrefs.setListener; it declares no callbacks.
 */
package com.pelvorix.android.pop.app.premium;

public interface PremiumListener {

}
