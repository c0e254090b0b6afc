package com.pelvorix.android.ui.view;

import static com.pelvorix.android.view.ArchiveFileGridViewWrapperTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;

import com.pelvorix.android.pop.AppSettings;
import com.pelvorix.android.pop.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;

/**
 * F6: CreateOAuthNetDisk (nettype onedrive) opens the sign-in page the settings name; when the page
 * redirects with an authorization code, the code goes to the token service (the local stand-in)
 * and the signed-in account is kept as a network location; a redirect without a code is refused.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = com.pelvorix.android.pop.FexApplication.class)
public class CreateOAuthNetDiskTest {
    private static final String REDIRECT = "https://login.microsoftonline.com/common/oauth2/nativeclient";

    private static CreateOAuthNetDisk signIn() throws Exception {
        AppSettings.getInstance().putString("service_url_onedrive", "http://127.0.0.1:9/authorize");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CreateOAuthNetDisk.class).putExtra("nettype", "onedrive");
        CreateOAuthNetDisk page = Robolectric.buildActivity(CreateOAuthNetDisk.class, intent).setup().get();
        WebView web = page.findViewById(R.id.webview);
        waitFor(() -> shadowOf(web).getLastLoadedUrl() != null);
        assertEquals("http://127.0.0.1:9/authorize", shadowOf(web).getLastLoadedUrl());
        return page;
    }

    @Test
    public void theCodeSignsTheAccountInAndKeepsIt() throws Exception {
        CreateOAuthNetDisk page = signIn();
        WebView web = page.findViewById(R.id.webview);
        shadowOf(web).getWebViewClient().onPageStarted(web, REDIRECT + "?code=M.abc123", null);
        waitFor(() -> page.isFinishing());
        assertEquals(Collections.singletonList("onedrive://fake:%2F@local/"), AppSettings.getInstance().getServers());
    }

    @Test
    public void aRedirectWithoutCodeIsRefused() throws Exception {
        CreateOAuthNetDisk page = signIn();
        WebView web = page.findViewById(R.id.webview);
        shadowOf(web).getWebViewClient().onPageStarted(web, REDIRECT + "?error=access_denied", null);
        waitFor(() -> page.isFinishing());
        assertEquals(page.getString(R.string.login_failed), ShadowToast.getTextOfLatestToast());
        assertTrue(AppSettings.getInstance().getServers().isEmpty());
    }
}
