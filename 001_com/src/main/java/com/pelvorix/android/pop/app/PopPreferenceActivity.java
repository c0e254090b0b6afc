package com.pelvorix.android.pop.app;

import android.os.Bundle;

import com.pelvorix.android.pop.esclasses.ESSettingsBaseActivity;
import com.pelvorix.android.ui.preference.TabletSettingsActivity;

/**
 * The settings screen in tablet mode (see TabletSettingsActivity.isTabletMode): the same rows.
 */
public class PopPreferenceActivity extends ESSettingsBaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TabletSettingsActivity.showSettings(this, savedInstanceState);
    }
}
