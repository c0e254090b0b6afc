package com.pelvorix.android.pop.app.filetransfer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.ServerSocket;
import java.net.URL;
import java.nio.file.Files;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

/** Sending the app to a phone that lacks it: the share screen serves the app's own APK over HTTP. */
@RunWith(RobolectricTestRunner.class)
@Config(application = com.pelvorix.android.pop.FexApplication.class)
public class ApkShareActivityTest {

    private static HttpURLConnection open(String method) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + ApkShareActivity.port + "/app.apk").openConnection();
        c.setRequestMethod(method);
        return c;
    }

    @Test
    public void browserDownloadsTheAppsApk() throws Exception {
        try (ServerSocket probe = new ServerSocket(0)) {
            ApkShareActivity.port = probe.getLocalPort();
        }
        ActivityController<ApkShareActivity> c = Robolectric.buildActivity(ApkShareActivity.class).setup();
        try {
            File apk = new File(c.get().getApplicationContext().getPackageResourcePath());
            assertTrue(apk.getPath(), apk.isFile());
            HttpURLConnection get = open("GET");
            assertEquals(200, get.getResponseCode());
            assertEquals("application/vnd.android.package-archive", get.getContentType());
            try (InputStream in = get.getInputStream()) {
                assertArrayEquals(Files.readAllBytes(apk.toPath()), in.readAllBytes());
            }
            assertEquals(405, open("DELETE").getResponseCode());
        } finally {
            c.pause().stop().destroy();
        }
    }
}
