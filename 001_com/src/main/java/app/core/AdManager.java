/*
 * Declares the operations an ad provider offers: splash, banner and interstitial display in a host
 * activity, failure and completion callbacks, an on/off switch, and the channel it serves.
 */
package app.core;

import android.app.Activity;
import android.content.Context;
import android.view.ViewGroup;

import com.pelvorix.android.pop.app.ad.cn.AdChannel;
import com.pelvorix.android.pop.app.ad.cn.AdDoneCallback;
import com.pelvorix.android.pop.app.ad.cn.AdFailureCallback;
import com.pelvorix.android.pop.app.ad.cn.AdRequestListener;
import com.pelvorix.android.pop.app.ad.cn.AdType;

public interface AdManager {
    void showSplash(Activity hostActivity, AdType adType, AdFailureCallback adFailureCallback);

    void showBanner(Activity hostActivity, ViewGroup container, AdType adType, AdFailureCallback callback);

    /**
     * Unlike showBanner, this takes a plain Context, so loading a banner needs no Activity.
     */
    void loadBanner(Context context, ViewGroup container, AdType adType, AdFailureCallback callback);

    void showInterstitial(Activity hostActivity, AdType adType, AdRequestListener listener);

    void setAdListener(AdDoneCallback splashListener);

    void setEnabled(boolean enabled);

    AdChannel getAdChannel();
}
