/*
 * Stores a persisted red-dot flag for the action bar in FeatureSettings and records the time it
 * was last switched on.
 */
package com.pelvorix.android.ui.homepage;

import com.pelvorix.android.pop.FeatureSettings;

/**
 * The ActionBar red dot
 */

public class ActionBarRedDot {

    public static void setRedDotShown(boolean isShow) {
        FeatureSettings.getInstance().putBoolean("key_actionbar_changed_red", isShow);
        if (isShow) {
            // Only a true value stamps the time, so clearing leaves the last shown time in place.
            long nowTime = System.currentTimeMillis();
            FeatureSettings.getInstance().putLong("key_actionbar_changed_red_date", nowTime);
        }
    }

    public static void clearRedDot() {
        if (isRedDotShown()) {
            setRedDotShown(false);
        }
    }

    public static boolean isRedDotShown() {
        return FeatureSettings.getInstance().getBoolean("key_actionbar_changed_red", false);
    }
}
