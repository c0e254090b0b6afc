/*
 * Classifies the active network and reports whether one is usable. It uses a ConnectivityManager
 * that is fetched from the first context passed and then cached in a static field, so later calls
 * reuse it whatever context they pass. getNetworkType maps the connection type to a small integer
 * code, and isNetworkConnected is the strict form of isNetworkAvailable.
 */
package com.fenlerex.screen.recorder.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import app.core.DebugFlags;

public class NetworkUtil {
    private static final boolean DEBUG = DebugFlags.logEnabled;

    private static ConnectivityManager connectivityManager;

    private static ConnectivityManager getConnectivityManager(Context context) {
        if (connectivityManager == null) {
            connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        }
        return connectivityManager;
    }

    /**
     * Wi-Fi, WiMAX and Ethernet give 1, and mobile and any other type give 4. MMS and Bluetooth
     * give -1, the same value as having no manager or no active network.
     */
    public static int getNetworkType(Context context) {
        int type = -1;
        ConnectivityManager connectivityManager = getConnectivityManager(context);
        if (connectivityManager == null) {
            return type;
        }
        NetworkInfo info = connectivityManager.getActiveNetworkInfo();
        if (info != null) {
            switch (info.getType()) {
                case ConnectivityManager.TYPE_WIFI:
                case ConnectivityManager.TYPE_WIMAX:
                case ConnectivityManager.TYPE_ETHERNET:
                    return 1;
                case ConnectivityManager.TYPE_MOBILE_MMS:
                case ConnectivityManager.TYPE_BLUETOOTH:
                    return -1;
                case ConnectivityManager.TYPE_MOBILE:
                    return 4;
                default:
                    return 4;
            }
        }
        return type;
    }

    public static boolean isNetworkConnected(Context context) {
        return isNetworkAvailable(context, true);
    }

    public static boolean isNetworkAvailable(Context context, boolean strict) {
        boolean result = false;

        ConnectivityManager connectivityManager = getConnectivityManager(context);
        if (connectivityManager == null) {
            return result;
        }
        NetworkInfo info = connectivityManager.getActiveNetworkInfo();

        // Strict mode needs the active network to be both connected and available. Loose mode
        // accepts available alone, so an available but not yet connected network returns true only
        // when strict is false.
        if (strict) {
            if (info != null && info.isConnected() && info.isAvailable()) {
                result = true;
            }
        } else if (info != null && info.isAvailable()) {
            result = true;
        }
        return result;
    }
}
