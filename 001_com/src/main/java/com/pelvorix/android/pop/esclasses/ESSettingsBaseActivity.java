package com.pelvorix.android.pop.esclasses;

import android.os.Bundle;

import com.pelvorix.android.pop.FexApplication;

/**
 * Base of the settings screens: the action bar's home button goes back, and a screen that the
 * app's lock guards closes while the app is locked.
 */
public class ESSettingsBaseActivity extends ESActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        if (isPrivacyLocked()) {
            finish();
        }
    }

    @Override
    public boolean onSupportNavigateUp() {
        finish();
        return true;
    }

    /** Whether the app's lock guards this screen now. */
    protected boolean isPrivacyLocked() {
        return FexApplication.getInstance().isLocked();
    }
}
