package com.pelvorix.android.ui.view;

import static com.pelvorix.android.view.ArchiveFileGridViewWrapperTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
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
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.nio.file.Files;
import java.util.Collections;

import app.core.PcsService;

/**
 * Baidu: PcsThirdPartOAuth opens the cloud's sign-in page for the chosen site's account (the
 * stand-in service on loopback); the redirect's code signs the local account in, which is kept as a
 * pcs:// network location and handed back as "userinfo"; with no sign-in page set it fails at once.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = com.pelvorix.android.pop.FexApplication.class)
public class PcsThirdPartOAuthTest {
    private static PcsThirdPartOAuth open() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PcsThirdPartOAuth.class)
                .putExtra("nettype", "pcs").putExtra("ostype", "qq");
        return Robolectric.buildActivity(PcsThirdPartOAuth.class, intent).setup().get();
    }

    @Test
    public void theRedirectCodeSignsTheAccountIn() throws Exception {
        PcsService service = new PcsService(Files.createTempDirectory("pcs").toFile());
        service.start();
        try {
            AppSettings.getInstance().putString("service_url_pcs", service.getUrl());
            PcsThirdPartOAuth page = open();
            WebView web = page.findViewById(R.id.id_7f09071c);
            waitFor(() -> shadowOf(web).getLastLoadedUrl() != null);
            assertEquals(service.getUrl() + "/login?os_type=qq", shadowOf(web).getLastLoadedUrl());

            CreateOAuthNetDiskTest.follow(web);
            waitFor(page::isFinishing);
            ShadowActivity shadow = shadowOf(page);
            assertEquals(Activity.RESULT_OK, shadow.getResultCode());
            assertTrue(shadow.getResultIntent().getBooleanExtra("result", false));
            assertEquals("local", shadow.getResultIntent().getStringExtra("userinfo"));
            assertEquals(Collections.singletonList("pcs://local:fake@/"), AppSettings.getInstance().getServers());
        } finally {
            service.stop();
        }
    }

    @Test
    public void noSignInPageFails() throws Exception {
        PcsThirdPartOAuth page = open();
        waitFor(page::isFinishing);
        assertFalse(shadowOf(page).getResultIntent().getBooleanExtra("result", true));
        assertEquals(page.getString(R.string.login_failed), ShadowToast.getTextOfLatestToast());
        assertTrue(AppSettings.getInstance().getServers().isEmpty());
    }
}
