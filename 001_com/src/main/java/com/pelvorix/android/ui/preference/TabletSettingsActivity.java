package com.pelvorix.android.ui.preference;

import android.content.Context;

import com.pelvorix.android.pop.esclasses.ESSettingsBaseActivity;
import com.pelvorix.android.pop.utils.ScreenUtils;

/**
 * The settings screen of a phone; on a tablet (tablet mode) the settings open in
 * PopPreferenceActivity instead.
 */
public class TabletSettingsActivity extends ESSettingsBaseActivity {

    /** Tablet mode: the screen is large, as a tablet's is. */
    public static boolean isTabletMode(Context context) {
        return ScreenUtils.isTablet(context);
    }
}
