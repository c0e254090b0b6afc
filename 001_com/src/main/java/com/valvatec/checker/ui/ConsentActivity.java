/*
 * Runs a one-time consent screen and reports the user's choice to a single listener. The static
 * start() stores the layout, privacy URL and listener in static fields, then either answers at
 * once or launches this activity, whose onCreate reads that stored layout. The agree button and
 * the back key both report through invokeCallback, which clears the listener so it fires at most
 * once. The terms button opens PrivacyDetailActivity with the stored URL.
 */
package com.valvatec.checker.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import app.core.PrivacyCheckers;
import app.core.ConsentPrefs;
import app.core.GdprIds;
import app.core.GdprViewIds;
import app.core.ConsentChecker;
import app.core.GdprReporter;

public class ConsentActivity extends Activity {

    /**
     * Static so start() can set it before the activity exists. It keeps the last value passed
     * until another start() call changes it.
     */
    private static int layoutRes = GdprIds.gdpr_activity_consent;
    private static String privacyUrl;
    private static PrivacyCheckers.ResultListener callback;

    /**
     * Clears the listener after calling it, so a later back press or a second tap reports nothing.
     * With no listener stored it does nothing.
     */
    private static void invokeCallback(boolean agree) {
        if (callback != null) {
            callback.onResult(agree);
            callback = null;
        }
    }

    /**
     * Overwrites all three static fields on each call, so a second call before the first screen
     * closes replaces the earlier listener, which is then never called. With checkFirst false the
     * needsConsent check is skipped.
     */
    public static void start(Context context, boolean checkFirst, int layoutRes, String privacyUrl, PrivacyCheckers.ResultListener callback) {
        ConsentActivity.callback = callback;
        ConsentActivity.layoutRes = layoutRes;
        ConsentActivity.privacyUrl = privacyUrl;
        if (checkFirst && !ConsentChecker.needsConsent(context)) {
            invokeCallback(true);
            return;
        }

        // An already enabled ad-personalization preference counts as agreement, so no screen is
        // shown.
        if (ConsentPrefs.isAdPersonalizationEnabled(context)) {
            invokeCallback(true);
        } else {
            Intent intent = new Intent(context, ConsentActivity.class);
            context.startActivity(intent);
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Runs after super, which finishes the activity, and reports refusal.
        invokeCallback(false);
    }

    public void onClickAgree(View v) {
        // Saved before the listener runs, so a listener that reads the preference sees true.
        ConsentPrefs.setAdPersonalizationEnabled(this, true);
        finish();
        invokeCallback(true);
        GdprReporter.reportClose(this, "main", "main_btn");
    }

    public void onClickTermsService(View v) {
        Intent intent = new Intent(this, PrivacyDetailActivity.class);
        // The "pri_url" key must match the one PrivacyDetailActivity reads. A null URL leaves that
        // page empty.
        intent.putExtra("pri_url", privacyUrl);
        startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(layoutRes);
        // Only the default layout gets the app icon and label; a custom layout passed to start()
        // is shown as is.
        if (layoutRes == GdprIds.gdpr_activity_consent) {
            // set app icon and name
            ApplicationInfo appInfo = getApplicationInfo();
            ImageView ivAppIcon = (ImageView) findViewById(GdprViewIds.iv_app_icon);
            Drawable icon = getResources().getDrawable(appInfo.icon);
            ivAppIcon.setImageDrawable(icon);
            TextView tvAppName = (TextView) findViewById(GdprViewIds.tv_app_name);
            tvAppName.setText(getString(appInfo.labelRes));
        }
        GdprReporter.reportShow(this, "main");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Drops a listener that has not fired, so leaving by any path other than agree or back
        // reports nothing.
        if (callback != null) {
            callback = null;
        }
    }
}
