package com.pelvorix.android.pop.app;

import android.os.Bundle;

import com.pelvorix.android.pop.AppSettings;
import com.pelvorix.android.pop.R;
import com.pelvorix.android.ui.base.HomeAsBackActivity;
import com.pelvorix.android.ui.dialog.ChoiceDialog;

/**
 * Sets the default window, the path the explorer's first window opens: the choice is saved and
 * the screen closes; closing the choice without one leaves the setting as it was.
 */
public class DefaultWindowSetting extends HomeAsBackActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.multiwindow_settings);
        ChoiceDialog dialog = new ChoiceDialog(this);
        dialog.setOnChoiceListener((index, path) -> AppSettings.getInstance().setHomePagePath(path));
        dialog.setOnDismissListener(d -> finish());
        dialog.show();
    }
}
