package com.pelvorix.android.pop.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.pelvorix.android.pop.FexApplication;

/**
 * The network state, and how long ago the app was installed (the new-user periods are counted
 * from the install).
 */
public class NetworkUtils {

    public static boolean isNetworkConnected(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /** Milliseconds since this app was first installed. */
    private static long sinceInstall() {
        FexApplication app = FexApplication.getInstance();
        try {
            long installed = app.getPackageManager().getPackageInfo(app.getPackageName(), 0).firstInstallTime;
            return System.currentTimeMillis() - installed;
        } catch (PackageManager.NameNotFoundException e) {
            return 0L;
        }
    }

    /** True while less than duration has passed since the install. */
    public static boolean isInNewUserPeriod(long duration) {
        return sinceInstall() < duration;
    }

    public static boolean isInProtectPeriod(long duration) {
        return isInNewUserPeriod(duration);
    }

    /** True once more than interval has passed since the install. */
    public static boolean isExpired(long interval) {
        return sinceInstall() > interval;
    }
}
