package com.pelvorix.android.pop.utils;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

/**
 * Colours and shows or hides the status bar.
 */
public class StatusBarUtils {

    public static void setStatusBarColor(Activity activity, int color) {
        Window window = activity.getWindow();
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(color);
    }

    /** A transparent status bar over the activity's own content, with dark icons. */
    public static void apply(Activity activity) {
        Window window = activity.getWindow();
        setStatusBarColor(activity, Color.TRANSPARENT);
        window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
    }

    public static void setupStatusBar(Activity activity) {
        apply(activity);
    }

    /** Re-applies the light status bar after the content changed. */
    public static void update(Activity activity) {
        apply(activity);
    }

    /** Lays the view out under the status bar as if there were none. */
    public static void hideStatusBar(View view) {
        view.setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
    }
}
