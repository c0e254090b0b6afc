package com.pelvorix.android.pop.esclasses;

import android.app.Activity;
import android.content.res.Resources;

/**
 * The system bars of an activity's screen.
 */
public class SystemBarHelper {
    private final Activity activity;

    public SystemBarHelper(Activity activity) {
        this.activity = activity;
    }

    /** The width of the navigation bar where it stands at the side (landscape), 0 without one. */
    public int getNavigationBarWidth() {
        Resources res = activity.getResources();
        int id = res.getIdentifier("navigation_bar_width", "dimen", "android");
        return id > 0 ? res.getDimensionPixelSize(id) : 0;
    }
}
