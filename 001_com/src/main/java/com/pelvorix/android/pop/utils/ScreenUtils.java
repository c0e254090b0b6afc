package com.pelvorix.android.pop.utils;

import android.app.Activity;
import android.app.UiModeManager;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import com.pelvorix.android.pop.FexApplication;

/**
 * Screen size, density and form factor (phone, tablet, TV), from the display metrics.
 */
public class ScreenUtils {

    private static DisplayMetrics metrics(Context context) {
        return (context == null ? Resources.getSystem() : context.getResources()).getDisplayMetrics();
    }

    public static int dpToPx(float dp) {
        return (int) (dp * metrics(FexApplication.getInstance()).density + 0.5f);
    }

    public static int dpToPx(int dp) {
        return dpToPx((float) dp);
    }

    public static int getDpi(Context context) {
        return metrics(context).densityDpi;
    }

    public static int getScreenWidth(Context context) {
        return metrics(context).widthPixels;
    }

    public static int getScreenHeight(Context context) {
        return metrics(context).heightPixels;
    }

    /** Width and height in pixels, in the current orientation. */
    public static int[] getScreenSize(Context context) {
        DisplayMetrics dm = metrics(context);
        return new int[]{dm.widthPixels, dm.heightPixels};
    }

    /** The screen's diagonal in inches. */
    public static double getScreenInches(Context context) {
        DisplayMetrics dm = metrics(context);
        double w = dm.widthPixels / (double) dm.xdpi;
        double h = dm.heightPixels / (double) dm.ydpi;
        return Math.sqrt(w * w + h * h);
    }

    /** A screen of 7 inches or more counts as a tablet. */
    public static boolean isTablet(double inches) {
        return inches >= 7.0;
    }

    public static boolean isTablet(Context context) {
        return (context.getResources().getConfiguration().screenLayout
                & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    public static boolean isTablet() {
        return isTablet(FexApplication.getInstance());
    }

    public static boolean isPad(Context context) {
        return isTablet(context);
    }

    public static boolean isLargeScreen(Context context) {
        return isTablet(context);
    }

    /** A screen whose short side is under 360dp. */
    public static boolean isSmallScreen(Context context) {
        return context.getResources().getConfiguration().smallestScreenWidthDp < 360;
    }

    public static boolean isSmallScreen() {
        return isSmallScreen(FexApplication.getInstance());
    }

    public static boolean isPortrait(Context context) {
        return context.getResources().getConfiguration().orientation != Configuration.ORIENTATION_LANDSCAPE;
    }

    public static boolean isLandscape(Context context) {
        return context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    }

    /** A wide screen in portrait whose short side is at least 600dp, as an unfolded foldable. */
    public static boolean isFoldableUnfolded(Context context) {
        Configuration c = context.getResources().getConfiguration();
        return c.smallestScreenWidthDp >= 600 && !isTablet(context);
    }

    /** Phones keep the one-panel portrait layout whatever the orientation. */
    public static boolean isFixedLayout() {
        return !isTablet();
    }

    public static boolean isTvDevice(Context context) {
        UiModeManager m = (UiModeManager) context.getSystemService(Context.UI_MODE_SERVICE);
        return m != null && m.getCurrentModeType() == Configuration.UI_MODE_TYPE_TELEVISION;
    }

    /** Width of a popup menu: half the screen in landscape, two thirds in portrait. */
    public static int getPopupWidth(Context context) {
        int w = getScreenWidth(context);
        return isLandscape(context) ? w / 2 : w * 2 / 3;
    }

    /** Whether a page shows its loading spinner: not on a TV, where lists load at once. */
    public static boolean needShowProgress(Context context) {
        return !isTvDevice(context);
    }

    public static boolean isFullScreen(Activity activity) {
        return (activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0;
    }

    /** True when the system shows a navigation bar on this device. */
    public static boolean hasNavigationBar(Context context) {
        Resources res = context.getResources();
        int id = res.getIdentifier("config_showNavigationBar", "bool", "android");
        return id > 0 && res.getBoolean(id);
    }
}
