/*
 * Turns an ad request into a walk over a priority list of channels. requestAd blocks seven of the
 * ad types during a protect window, then takes the channel order from AdPriorityProvider.
 * requestChannelAt looks up each channel's AdSource in AdChannelRegistry and chains the next index
 * through setNextRequest, and dispatchAd reports a fetch and picks the load method for the type.
 * Reward videos bypass the chain and use the TYPE_KS source directly.
 */
package com.pelvorix.android.pop.app.ad.cn;

import android.app.Activity;
import android.content.Context;
import android.view.ViewGroup;

import com.pelvorix.android.pop.AppSettings;
import com.pelvorix.android.pop.view.ViewUtils;
import com.pelvorix.android.util.Logger;

import app.core.AdSource;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class AdManager {

    /**
     * 12 hours, or 43,200,000 ms, unless IS_OVERSEA, where the window is 0.
     */
    private final static long protectInterval = ViewUtils.IS_OVERSEA ? 0L : TimeUnit.HOURS.toMillis(12); //保护时长  12小时

    //判断是否在保护期
    public static boolean isInProtectTime() {
        long ts = AppSettings.getInstance().getProtectStartTime();
        long now = System.currentTimeMillis();
        // Inclusive: a start 3 hours ago gives 10,800,000 <= 43,200,000, so the window is active.
        return now - ts <= protectInterval;
    }

    /**
     * For channels [A, B], index 0 has nextIndex 1, so A is not last and its next request reruns
     * this method at index 1; there nextIndex equals the size 2, so B is marked last.
     */
    private static void requestChannelAt(Context context, ViewGroup adContainer, AdFailureCallback adFailureCallback, AdType adType, int index, List<AdChannel> adChannels) {
        AdSource adChannelEntry = AdChannelRegistry.getChannel(adChannels.get(index));
        int nextIndex = index + 1;
        if (nextIndex == adChannels.size()) {
            adChannelEntry.setLastChannel(true);
        } else {
            adChannelEntry.setLastChannel(false);
            adChannelEntry.setNextRequest(() -> requestChannelAt(context, adContainer, adFailureCallback, adType, nextIndex, adChannels));
        }
        dispatchAd(context, adContainer, adFailureCallback, adType, adChannelEntry);
    }


    //请求广告, 展示至adContainer
    public static void requestAd(Context context, ViewGroup adContainer, AdFailureCallback adFailureCallback, AdType adType) {
        // Blocked types return silently, without calling adFailureCallback; SPLASH and
        // REWARD_VIDEO are never held back.
        if ((adType == AdType.ANALYSIS_RESULT || adType == AdType.CLEANER_RESULT
                || adType == AdType.HOME_FEED
                || adType == AdType.LOG_RESULT
                || adType == AdType.INTER_ANALYSIS_RESULT
                || adType == AdType.INTER_CLEANER_RESULT
                || adType == AdType.HOME_BACK_SPLASH) && isInProtectTime()) {
            Logger.debug("AdManager", "reqAd: protect time, cant request.");
            return;
        }
        Logger.debug("AdManager", "reqAd = " + adType.getTag());
        List<AdChannel> channels = AdPriorityProvider.getChannelPriority(adType);
        Logger.debug("AdManager", "priority : " + adType.name() + " = " + Arrays.toString(channels.toArray()));
        // Index 0 must exist, so an empty list fails on TYPE_NONE with reason -1.
        if (channels.isEmpty()) {
            adFailureCallback.onFailed(AdChannel.TYPE_NONE, -1, "no priority");
            return;
        }
        requestChannelAt(context, adContainer, adFailureCallback, adType, 0, channels);
    }

    private static void dispatchAd(Context context, ViewGroup adContainer, AdFailureCallback adFailureCallback, AdType adType, AdSource adChannelEntry) {
        AdStatistics.reportAction("fetch", adType, adChannelEntry.getChannel()); //请求广告
        // Splash and interstitial loads need an Activity; otherwise only a debug line is logged
        // after the fetch report, and no callback fires.
        if (adType == AdType.SPLASH || adType == AdType.HOME_BACK_SPLASH) {
            if (context instanceof Activity) {
                adChannelEntry.loadSplashAd((Activity) context, adContainer, adType, adFailureCallback);
            } else {
                Logger.debug("AdManager", "Splash ad need a activity");
            }
        } else if (adType.isInterAd()) {
            if (context instanceof Activity) {
                adChannelEntry.loadInterstitialAd((Activity) context, adType, adFailureCallback);
            } else {
                Logger.debug("AdManager", "插屏广告  need a activity");
            }
        } else {
            adChannelEntry.loadNativeAd(context, adContainer, adType, adFailureCallback);
        }
    }

    public static void requestKsRewardVideo(Activity context, AdType adType, AdRequestListener adFailureCallback) {
        // Overseas, the listener fails at once with TYPE_NONE and reason -1.
        if (ViewUtils.IS_OVERSEA) {// 海外不支持激励广告
            adFailureCallback.onFailed(AdChannel.TYPE_NONE, -1, "oversea");
            return;
        }
        AdSource adChannelEntry = AdChannelRegistry.getChannel(AdChannel.TYPE_KS);
        Logger.debug("AdManager", "开始请求快手激励视频: " + adType.getKsId());
        adChannelEntry.loadRewardVideo(context, adType, new AdRequestListener() {
            @Override
            public void onFailed(AdChannel channel, int reason, String msg) {
                adFailureCallback.onFailed(channel, reason, msg);
            }
        });
    }
}
