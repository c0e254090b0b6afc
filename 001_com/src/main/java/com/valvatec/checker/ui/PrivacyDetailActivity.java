/*
 * Shows a privacy page from the URL passed in the "pri_url" extra, which ConsentActivity supplies.
 * A null or empty extra leaves the web view blank.
 */
package com.valvatec.checker.ui;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;

import app.core.GdprViewIds;
import app.core.GdprIds;

public class PrivacyDetailActivity extends Activity {

    public void onClickBack(View v) {
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(GdprIds.gdpr_activity_privacy_details);

        String url = getIntent().getStringExtra("pri_url");
        if (!TextUtils.isEmpty(url)) {
            WebView website = (WebView) findViewById(GdprViewIds.wv_content);
            website.loadUrl(url);
        }
    }
}
