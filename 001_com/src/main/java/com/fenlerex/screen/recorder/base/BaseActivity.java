package com.fenlerex.screen.recorder.base;

import androidx.appcompat.app.AppCompatActivity;

import com.fenlerex.screen.recorder.utils.RecorderLog;

/**
 * Base of the recorder's screens: each names its page, which is logged when it comes to the front.
 */
public abstract class BaseActivity extends AppCompatActivity {

    public abstract String getPageName();

    @Override
    protected void onResume() {
        super.onResume();
        RecorderLog.logInfo("page", getPageName());
    }
}
