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

import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;

import app.core.OneDriveService;

/**
 * CreateOAuthNetDisk (nettype onedrive) opens OneDrive's sign-in page (the settings point it at
 * the local stand-in); when the page redirects with an authorization code, OneDriveFileSystem
 * exchanges it for tokens and the signed-in account is kept as a network location; a redirect
 * without a code is refused.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = com.pelvorix.android.pop.FexApplication.class)
public class CreateOAuthNetDiskTest {
    private static final String REDIRECT = "https://login.microsoftonline.com/common/oauth2/nativeclient";

    private static CreateOAuthNetDisk open(String service, Intent intent) throws Exception {
        AppSettings.getInstance().putString("service_url_onedrive_login", service);
        AppSettings.getInstance().putString("service_url_onedrive_graph", service);
        CreateOAuthNetDisk page = Robolectric.buildActivity(CreateOAuthNetDisk.class, intent).setup().get();
        WebView web = page.findViewById(R.id.webview);
        waitFor(() -> shadowOf(web).getLastLoadedUrl() != null);
        assertTrue(shadowOf(web).getLastLoadedUrl().startsWith(service + "/authorize?client_id="));
        return page;
    }

    /**
     * Signs the stand-in's account in on the sign-in page as a user would: the page's answer, a
     * redirect to the app's address with a code, reaches the page's WebView. The location kept.
     */
    public static String signIn(OneDriveService service) throws Exception {
        signIn(service, new Intent(RuntimeEnvironment.getApplication(), CreateOAuthNetDisk.class).putExtra("nettype", "onedrive"));
        assertEquals(1, AppSettings.getInstance().getServers().size());
        return AppSettings.getInstance().getServers().get(0);
    }

    /** Signs in on the sign-in page the intent opens; the page, finished with its result. */
    public static CreateOAuthNetDisk signIn(OneDriveService service, Intent intent) throws Exception {
        return followSignIn(open(service.getUrl(), intent));
    }

    /** The opened sign-in page's answer, a redirect with a code, reaches its WebView; the page, finished. */
    public static CreateOAuthNetDisk followSignIn(CreateOAuthNetDisk page) throws Exception {
        follow(page.findViewById(R.id.webview));
        waitFor(() -> page.isFinishing());
        return page;
    }

    /** The answer of the sign-in page the WebView last loaded, a redirect with a code, reaches the WebView. */
    public static void follow(WebView web) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(shadowOf(web).getLastLoadedUrl()).openConnection();
        connection.setInstanceFollowRedirects(false);
        String redirect = connection.getHeaderField("Location");
        connection.disconnect();
        shadowOf(web).getWebViewClient().onPageStarted(web, redirect, null);
    }

    @Test
    public void theCodeSignsTheAccountInAndKeepsIt() throws Exception {
        OneDriveService service = new OneDriveService(Files.createTempDirectory("drive").toFile());
        service.start();
        try {
            String location = signIn(service);
            assertTrue(location, location.matches("onedrive://Local-?[0-9]+:fake@/"));
        } finally {
            service.stop();
        }
    }

    @Test
    public void aRedirectWithoutCodeIsRefused() throws Exception {
        CreateOAuthNetDisk page = open("http://127.0.0.1:9",
                new Intent(RuntimeEnvironment.getApplication(), CreateOAuthNetDisk.class).putExtra("nettype", "onedrive"));
        WebView web = page.findViewById(R.id.webview);
        shadowOf(web).getWebViewClient().onPageStarted(web, REDIRECT + "?error=access_denied", null);
        waitFor(() -> page.isFinishing());
        assertEquals(page.getString(R.string.login_failed), ShadowToast.getTextOfLatestToast());
        assertTrue(AppSettings.getInstance().getServers().isEmpty());
    }
}
