package com.pelvorix.android.ui.autobackup.activity;

import androidx.appcompat.app.ActionBar;
import androidx.fragment.app.Fragment;

import com.google.android.material.R;
import com.pelvorix.android.pop.FexApplication;
import com.pelvorix.android.ui.base.HomeAsBackActivity;
import com.pelvorix.android.ui.theme.ThemeManager;

/**
 * Base of the automatic-backup screens: the action bar a screen sets up itself, the theme's colours,
 * and the settings pages shown one over another in the screen's container.
 */
public class BaseAutoBackupActivity extends HomeAsBackActivity {

    @Override
    protected ActionBar createActionBar() {
        return setupActionBar();
    }

    /** The screen's action bar; the support action bar unless the screen brings a toolbar. */
    protected ActionBar setupActionBar() {
        return getSupportActionBar();
    }

    public ThemeManager getThemeManager() {
        return FexApplication.getInstance().getThemeManager();
    }

    /** Shows the page in place of the current one; back returns to the page before. */
    public void showFragment(Fragment fragment) {
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.container, fragment, fragment.getClass().getSimpleName())
                .addToBackStack(null)
                .commitAllowingStateLoss();
    }
}
