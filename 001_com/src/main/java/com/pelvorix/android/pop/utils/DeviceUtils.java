package com.pelvorix.android.pop.utils;

import java.util.Locale;

/**
 * The device's region and language, and the services the app offers there.
 */
public class DeviceUtils {

    public static String getCountry() {
        return Locale.getDefault().getCountry();
    }

    public static boolean isChina() {
        return "CN".equalsIgnoreCase(getCountry());
    }

    public static boolean isChinese() {
        return "zh".equals(Locale.getDefault().getLanguage());
    }

    public static boolean isChineseLanguage() {
        return isChinese();
    }

    /** Google Play is not reachable in mainland China. */
    public static boolean isPlayStoreBlocked() {
        return isChina();
    }

    public static boolean shouldSkipPlayStore() {
        return isPlayStoreBlocked();
    }

    /** Cloud drives are offered outside mainland China. */
    public static boolean isCloudSupported() {
        return !isChina();
    }

    /** Network drives are offered where cloud drives are. */
    public static boolean isSupported() {
        return isCloudSupported();
    }
}
