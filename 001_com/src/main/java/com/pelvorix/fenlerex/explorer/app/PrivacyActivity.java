/*
 * Settings-based activity that skips content setup and finishes as soon as it is created.
 */
package com.pelvorix.fenlerex.explorer.app;

import android.os.Bundle;
import android.view.KeyEvent;

import com.pelvorix.fenlerex.explorer.esclasses.ESSettingsBaseActivity;

public class PrivacyActivity extends ESSettingsBaseActivity {
    
    @Override
    protected boolean shouldInitContent() {
        return false;
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        finish();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
    
    
    /**
     * The back key finishes and is consumed; any other key returns false without reaching super.
     */
    @Override 
    public boolean onKeyDown( int keyCode, KeyEvent event ) { 
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            finish(); 
            return true;
        } 
        return false;
    } 
}
