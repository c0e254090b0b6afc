/*
 * Package-manager helpers that look up an installed app's label and open a URI in a browser. When
 * the system chooser would appear, they target the first matching activity directly. Failures
 * surface as BrowserCannotOpenException, which the silent variant swallows.
 */
package com.fenlerex.screen.recorder.utils;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import app.core.DebugFlags;

import java.util.List;

public class PackageUtils {
  public static final boolean DEBUG = DebugFlags.debugEnabled;

  /**
   * Returns the app label for the package, or null when the package is not installed.
   */
  public static String getAppName(Context context, String packageName) {
    try {
      PackageManager packageManager = context.getPackageManager();
      PackageInfo info = packageManager.getPackageInfo(packageName, 0);
      return packageManager.getApplicationLabel(info.applicationInfo).toString();
    } catch (PackageManager.NameNotFoundException e) {
      if (DEBUG) e.printStackTrace();
      return null;
    }
  }

  /**
   * Throws when nothing resolves the VIEW intent or when startActivity finds no activity.
   * FLAG_ACTIVITY_NEW_TASK lets a non-Activity context start it.
   */
  public static void openInBrowser(Context context, String uri) throws BrowserCannotOpenException {
    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    PackageManager packageManager = context.getPackageManager();
    ResolveInfo defaultInfo = packageManager.resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY);
    if (defaultInfo == null)
      throw new BrowserCannotOpenException("defaultInfo is null");
    // A resolved package of "android" means no default handler is set and the system resolver
    // would show a chooser. Setting the first candidate's package opens that activity directly.
    if ("android".equals(defaultInfo.activityInfo.packageName)) {
      // You will see a dialog, this dialog will contains all browsers and your default Intent, if you don't want to show a dialog,
      // you must set a default browser package returned by packageManager.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY)
      List<ResolveInfo> results = packageManager.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
      intent.setPackage(results.get(0).activityInfo.packageName);
    }
    try {
      context.startActivity(intent);
    } catch (ActivityNotFoundException e) {
      throw new BrowserCannotOpenException("No Activity found to handle Intent");
    }
  }

  /**
   * Same as openInBrowser, but failures are only printed when debugging is enabled.
   */
  public static void openInBrowserSilently(Context context, String uri) {
    try {
      openInBrowser(context, uri);
    } catch (BrowserCannotOpenException e) {
      if (DebugFlags.debugEnabled) e.printStackTrace();
    }
  }

  public static class BrowserCannotOpenException extends Exception {

    public BrowserCannotOpenException(String message) {
      super(message);
    }
  }
}
