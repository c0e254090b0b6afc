/*
 * Lets the user switch a consent flag on and off and saves it when the screen pauses. onCreate
 * loads the stored flag through updateToggle, taps flip it in memory only, and onPause writes the
 * current value back.
 */
package com.valvatec.checker.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import app.core.ConsentPrefs;
import app.core.GdprViewIds;
import app.core.GdprIds;
import app.core.GdprResourceIds;

public class UserPlanActivity extends Activity {

    private static int layoutRes = GdprIds.gdpr_activity_user_plan;
    private ImageView toggleView;
    private TextView contentView;
    /**
     * Starts true but is replaced by the stored value in onCreate before any tap.
     */
    private boolean agreed = true;

    private void updateToggle(boolean agreed) {
        this.agreed = agreed;
        // The selected state of the image view is the on/off display; the text switches between
        // the agree and deny messages.
        toggleView.setSelected(agreed);
        contentView.setText(agreed ? GdprResourceIds.gdpr_user_plan_content : GdprResourceIds.gdpr_user_plan_content_deny);
    }

    public void onClickBack(View v) {
        finish();
    }

    public void onClickToggle(View v) {
        updateToggle(!agreed);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(layoutRes);
        toggleView = (ImageView) findViewById(GdprViewIds.iv_toggle);
        contentView = (TextView) findViewById(GdprViewIds.tv_content);

        updateToggle(ConsentPrefs.isConsentGranted(this));
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Runs on every pause, including after back finishes the screen, so a toggled value is
        // kept without a separate save.
        ConsentPrefs.setConsentGranted(this, agreed);
    }
}
