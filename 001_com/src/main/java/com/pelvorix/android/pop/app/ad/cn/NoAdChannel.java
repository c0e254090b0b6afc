/*
 * Ad source that never shows anything: each load method reports failure through notifyFailed with
 * reason -1 and message _noad, and AdChannelRegistry uses it as the TYPE_NONE fallback.
 */
package com.pelvorix.android.pop.app.ad.cn;

import android.app.Activity;
import android.content.Context;
import android.view.ViewGroup;

import app.core.BaseAdSource;

public class NoAdChannel extends BaseAdSource {
    @Override
    public void loadRewardVideo(Activity context, AdType adType, AdRequestListener adFailureCallback) {
        notifyFailed(adType, adFailureCallback, -1, "_noad");
    }

    @Override
    public void loadSplashAd(Activity activity, ViewGroup adContainer, AdType adType, AdFailureCallback adFailureCallback) {
        notifyFailed(adType, adFailureCallback, -1, "_noad");
    }

    @Override
    public AdChannel getChannel() {
        // Returning TYPE_NONE makes the fetch report in dispatchAd a no-op, as reportAdEvent
        // returns early for that channel.
        return AdChannel.TYPE_NONE;
    }

    @Override
    public void loadInterstitialAd(Activity activity, AdType adType, AdFailureCallback adFailureCallback) {
        notifyFailed(adType, adFailureCallback, -1, "_noad");
    }

    @Override
    public void loadNativeAd(Context context, ViewGroup adContainer, AdType adType, AdFailureCallback adFailureCallback) {
        notifyFailed(adType, adFailureCallback, -1, "_noad");
    }
}
