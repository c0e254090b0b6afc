package com.pelvorix.android.pop.app;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.pelvorix.android.pop.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The generic page host loads the decoded address, shows the page once loaded and an error when the load fails. */
@RunWith(RobolectricTestRunner.class)
public class BaseWebViewActivityTest {

    @Test
    public void pageLoadsAndAFailedLoadShowsTheError() {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        BaseWebViewActivity.start(host, "file%3A%2F%2F%2Fandroid_asset%2Fhelp.html");
        Intent intent = shadowOf(host).getNextStartedActivity();
        BaseWebViewActivity page = Robolectric.buildActivity(BaseWebViewActivity.class, intent).setup().get();

        WebView web = page.findViewById(R.id.webview);
        assertEquals("file:///android_asset/help.html", shadowOf(web).getLastLoadedUrl());
        TextView status = page.findViewById(R.id.loading_text);
        assertEquals("Loading…", status.getText().toString());

        WebViewClient client = shadowOf(web).getWebViewClient();
        client.onPageFinished(web, "file:///android_asset/help.html");
        assertEquals(View.GONE, page.findViewById(R.id.status_layout).getVisibility());

        client.onPageStarted(web, "file:///android_asset/missing.html", null);
        client.onReceivedError(web, WebViewClient.ERROR_FILE_NOT_FOUND, "not found", "file:///android_asset/missing.html");
        client.onPageFinished(web, "file:///android_asset/missing.html");
        assertEquals("Could not connect to the server", status.getText().toString());
        assertEquals(View.GONE, web.getVisibility());
    }
}
