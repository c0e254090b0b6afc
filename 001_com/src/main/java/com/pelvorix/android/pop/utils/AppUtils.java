package com.pelvorix.android.pop.utils;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.util.Base64;

import com.pelvorix.android.pop.FexApplication;

import java.io.File;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Installed apps and APK files, the app store and the browser, and small encodings.
 */
public class AppUtils {

    public static boolean isPackageInstalled(String packageName) {
        try {
            FexApplication.getInstance().getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public static boolean isAppInstalled(String packageName) {
        return isPackageInstalled(packageName);
    }

    /** The app's name, or its package name when it has no label. */
    public static String getAppLabel(PackageManager pm, ApplicationInfo info) {
        CharSequence label = info.loadLabel(pm);
        return label == null ? info.packageName : label.toString();
    }

    /** The package inside an APK file, with its paths set so that its label and icon load. */
    public static PackageInfo getArchivePackageInfo(PackageManager pm, String apkPath) {
        PackageInfo info = pm.getPackageArchiveInfo(apkPath, 0);
        if (info != null && info.applicationInfo != null) {
            info.applicationInfo.sourceDir = apkPath;
            info.applicationInfo.publicSourceDir = apkPath;
        }
        return info;
    }

    public static PackageInfo getApkPackageInfo(PackageManager pm, String apkPath) {
        return getArchivePackageInfo(pm, apkPath);
    }

    public static boolean fileExists(String path) {
        return path != null && new File(path).exists();
    }

    /** URL-safe Base64 without padding or line breaks. */
    public static String encode(byte[] data) {
        return Base64.encodeToString(data, Base64.URL_SAFE | Base64.NO_PADDING | Base64.NO_WRAP);
    }

    /** The MD5 digest in hex. */
    public static String hashBytes(byte[] data) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(data)) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            return Integer.toHexString(java.util.Arrays.hashCode(data));
        }
    }

    public static void openBrowser(Activity activity, String url) {
        start(activity, new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }

    /** Opens the store page of an app, found by the given query key (e.g. "pname"). */
    public static void openMarket(Activity activity, String packageName, String key) {
        start(activity, new Intent(Intent.ACTION_VIEW, Uri.parse("market://search?q=" + key + ":" + packageName)));
    }

    /**
     * Opens the store's details page of a package with a referrer; when no store app answers and
     * webFallback is set, the web page at href.
     */
    public static void openMarketPage(Activity activity, String packageName, String key, String referrer,
                                      String href, boolean details, boolean webFallback) {
        String uri = details ? "market://details?id=" + packageName : "market://search?q=" + key + ":" + packageName;
        if (referrer != null) {
            uri += "&referrer=" + referrer;
        }
        if (!start(activity, new Intent(Intent.ACTION_VIEW, Uri.parse(uri))) && webFallback && href != null) {
            openBrowser(activity, href);
        }
    }

    /** Opens a store link (market:// or http) as it is. */
    public static void openMarketApp(Activity activity, String href) {
        if (href != null) {
            start(activity, new Intent(Intent.ACTION_VIEW, Uri.parse(href)));
        }
    }

    private static boolean start(Activity activity, Intent intent) {
        try {
            activity.startActivity(intent);
            return true;
        } catch (ActivityNotFoundException e) {
            return false;
        }
    }
}
