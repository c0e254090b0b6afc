/*
 * Counts splash-ad show attempts in a private preferences file and reports through the abstract
 * onAdResult whether an ad may be shown. showSplashAd increments the count first. It reports false
 * when PremiumManager's feature is enabled, and otherwise resolves mode 0, which also reports
 * false.
 */
package com.pelvorix.android.pop.app.openscreenad;

import android.content.Context;
import android.content.SharedPreferences;

import com.pelvorix.android.pop.FexApplication;

import app.core.PremiumManager;

public abstract class SplashAdController {

    private SharedPreferences prefs;

    /**
     * Opened lazily on first use; getShowNumber and incrementShowNumber call it so that prefs is
     * set before they read it.
     */
    private SharedPreferences getPrefs() {
        if (prefs == null) {
            prefs = FexApplication.getInstance().getSharedPreferences(
                    "pref_open_SCREEN", Context.MODE_PRIVATE);
        }
        return prefs;
    }



    private static final String KEY_SPLASH_SHOW_NUMBER =
            "key_splash_show_number";
    /**
     * 开屏广告累计展示次数
     *
     * @return *
     */
    private int getShowNumber() {
        getPrefs();
        return prefs.getInt(KEY_SPLASH_SHOW_NUMBER, 0);
    }

    /**
     * Mode 2 allows the ad; 1 and every other value deny it.
     */
    private void handleAdMode(final int adSwitchMode) {
        if (adSwitchMode == 1) {
            onAdResult(false);
        } else if (adSwitchMode == 2) {
            onAdResult(true);
        } else {
            onAdResult(false);
        }
    }

    /**
     * commit writes synchronously, so the new count is stored before showSplashAd continues.
     */
    private void incrementShowNumber() {
        getPrefs();
        int showNumber = getShowNumber() + 1;
        prefs.edit().putInt(KEY_SPLASH_SHOW_NUMBER, showNumber).commit();
    }

    public void showSplashAd() {
        incrementShowNumber();
        if (PremiumManager.getInstance().isFeatureEnabled()) {
            onAdResult(false);
            return;
        }
        handleAdMode(0);
    }

    /**
     * 是否能展示
     *
     * @param isCanShow
     */
    public abstract void onAdResult(boolean isCanShow);

    /**
     * 广告关闭
     */
    public void onAdClosed()
    {

    }
}
