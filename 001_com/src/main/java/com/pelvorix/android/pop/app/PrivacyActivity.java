/*
 * Finishes straight after creation, so it never stays on screen. It also finishes on back-key down
 * and reports false from isPrivacyLocked to its base class.
 */
package com.pelvorix.android.pop.app;

import android.os.Bundle;
import android.view.KeyEvent;

import com.pelvorix.android.pop.esclasses.ESSettingsBaseActivity;

public class PrivacyActivity extends ESSettingsBaseActivity {
    /**
     * Called when the activity is first created.
     */
    @Override
    public void onCreate(Bundle savedState) {
        super.onCreate(savedState);
        finish();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // All other keys return false without going through super.onKeyDown.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            finish();
            return true;
        }
        return false;
    }

    @Override
    protected boolean isPrivacyLocked() {
        return false;
    }
}
