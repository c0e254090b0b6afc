package com.pelvorix.android.pop.app;

import com.pelvorix.android.pop.esclasses.ESSettingsBaseActivity;

/**
 * The settings screen in tablet mode (see TabletSettingsActivity.isTabletMode).
 */
public class PopPreferenceActivity extends ESSettingsBaseActivity {
}
