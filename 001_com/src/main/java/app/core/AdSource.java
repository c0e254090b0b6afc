package app.core;

import android.app.Activity;
import android.content.Context;
import android.view.ViewGroup;

import com.pelvorix.android.pop.app.ad.cn.AdChannel;
import com.pelvorix.android.pop.app.ad.cn.AdFailureCallback;
import com.pelvorix.android.pop.app.ad.cn.AdRequestListener;
import com.pelvorix.android.pop.app.ad.cn.AdType;

/**
 * One ad network as AdManager asks it for ads. When a request fails and the source is not the last
 * in the priority list, the next request runs instead of the failure callback.
 */
public interface AdSource {

    AdChannel getChannel();

    void setLastChannel(boolean last);

    void setNextRequest(Runnable nextRequest);

    void loadSplashAd(Activity activity, ViewGroup adContainer, AdType adType, AdFailureCallback callback);

    void loadInterstitialAd(Activity activity, AdType adType, AdFailureCallback callback);

    void loadNativeAd(Context context, ViewGroup adContainer, AdType adType, AdFailureCallback callback);

    void loadRewardVideo(Activity activity, AdType adType, AdRequestListener listener);
}
