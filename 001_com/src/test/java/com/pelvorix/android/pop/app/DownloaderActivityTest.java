package com.pelvorix.android.pop.app;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static com.pelvorix.android.view.ArchiveFileGridViewWrapperTest.waitFor;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;

import com.pelvorix.android.pop.AppSettings;
import com.pelvorix.android.pop.R;
import com.pelvorix.android.ui.view.CreateOAuthNetDisk;
import com.pelvorix.android.ui.view.CreateOAuthNetDiskTest;
import com.pelvorix.fs.FileSystemManager;
import com.pelvorix.fs.impl.pcs.PcsFileSystem;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import app.core.ConfigUtil;
import app.core.FinderFilterManagerTest;
import app.core.LoginManager;
import app.core.PcsService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.time.Duration;
import java.util.List;

/** Another app opens an http link; the user downloads it to the device. */
@RunWith(RobolectricTestRunner.class)
public class DownloaderActivityTest {
    private static final byte[] BODY = new byte[20000];
    private HttpServer server;

    @Before
    public void startServer() throws Exception {
        for (int i = 0; i < BODY.length; i++) {
            BODY[i] = (byte) (i * 31);
        }
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/files/my report.bin", exchange -> {
            exchange.sendResponseHeaders(200, BODY.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(BODY);
            }
        });
        // a name with '#' in it, asked for as %23; a query, asked for as it is
        HttpHandler quoted = exchange -> {
            String query = exchange.getRequestURI().getRawQuery();
            boolean found = List.of("/dl/track%231.mp3", "/dl/50%25%20off.mp3", "/pub/Kassenbuch%20M%C3%A4rz%202027.csv",
                    "/daten/export.csv?jahr=2028&art=voll%20st%C3%A4ndig", "/dl/Liste%20Mai.txt?from=/pub/x.csv&v=2",
                    "/ablage/Rabatt%2030%25%20Sommer.txt?v=1", "/pub/Zins%205%25.csv?stand=2029", "/dl/Preise.csv?firma=M%26M")
                    .contains(exchange.getRequestURI().getRawPath() + (query == null ? "" : "?" + query));
            exchange.sendResponseHeaders(found ? 200 : 404, found ? BODY.length : -1);
            try (OutputStream out = exchange.getResponseBody()) {
                if (found) {
                    out.write(BODY);
                }
            }
        };
        server.createContext("/dl/", quoted);
        server.createContext("/pub/", quoted);
        server.createContext("/daten/", quoted);
        server.createContext("/ablage/", quoted);
        server.start();
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    private String url(String path) {
        return "http://127.0.0.1:" + server.getAddress().getPort() + path;
    }

    /** Opens the link as another app would and picks "Download to this device". */
    private Activity downloadLocally(String link) {
        return download(link, 0);
    }

    /** Opens the link as another app would and picks the download at which (0 this device, 1 the cloud drive). */
    private Activity download(String link, int which) {
        Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse(link)).addCategory(Intent.CATEGORY_BROWSABLE);
        assertEquals(DownloaderActivity.class.getName(), RuntimeEnvironment.getApplication().getPackageManager()
                .resolveActivity(view, 0).activityInfo.name);
        Activity activity = Robolectric.buildActivity(DownloaderActivity.class, view).setup().get();
        ListView list = ESRingtoneChooserActivityTest.listView(ShadowDialog.getLatestDialog().getWindow().getDecorView());
        assertEquals(activity.getString(R.string.download_via_local), list.getAdapter().getItem(0));
        list.performItemClick(null, which, which);
        return activity;
    }

    @Test
    public void linkIsDownloadedIntoTheDownloadFolder() throws Exception {
        // a name with a space, downloaded a second time over the first: the file holds it once
        File saved = new File(AppSettings.getInstance().getDownloadPath(), "my report.bin");
        saved.getParentFile().mkdirs();
        Files.write(saved.toPath(), BODY);
        Activity activity = downloadLocally(url("/files/my%20report.bin"));
        // the progress dialog closes after the download, and the activity with it
        waitFor(() -> { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)); return activity.isFinishing(); });
        assertTrue(activity.isFinishing());
        assertArrayEquals(BODY, Files.readAllBytes(saved.toPath()));

        // a '#' in the name (%23) is part of it, not cut off as a fragment
        File track = new File(AppSettings.getInstance().getDownloadPath(), "track#1.mp3");
        Activity second = downloadLocally(url("/dl/track%231.mp3"));
        waitFor(() -> { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)); return second.isFinishing(); });
        assertArrayEquals(BODY, Files.readAllBytes(track.toPath()));

        // and a '%' (%25) too, no escape
        File sale = new File(AppSettings.getInstance().getDownloadPath(), "50% off.mp3");
        Activity third = downloadLocally(url("/dl/50%25%20off.mp3"));
        waitFor(() -> { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)); return third.isFinishing(); });
        assertArrayEquals(BODY, Files.readAllBytes(sale.toPath()));

        // an escaped '&' in the query (%26) is asked for escaped, no second parameter
        File prices = new File(AppSettings.getInstance().getDownloadPath(), "Preise.csv");
        Activity fourth = downloadLocally(url("/dl/Preise.csv?firma=M%26M"));
        waitFor(() -> { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)); return fourth.isFinishing(); });
        assertArrayEquals(BODY, Files.readAllBytes(prices.toPath()));
    }

    /**
     * A cloud file's link, shared in the short form the cloud service makes, is downloaded by anyone to
     * the cloud drive, once signed in, into the account's files under the shared file's name, and reads as done;
     * so are plain links, under names quoted in them.
     */
    @Test
    public void aSharedCloudLinkFetchesTheFile() throws Exception {
        File drive = Files.createTempDirectory("pcs").toFile();
        Files.write(new File(drive, "a.txt").toPath(), BODY);
        PcsService service = new PcsService(drive);
        service.start();
        try {
            AppSettings.getInstance().putString("service_url_pcs", service.getUrl());
            CreateOAuthNetDisk page = Robolectric.buildActivity(CreateOAuthNetDisk.class, new Intent(RuntimeEnvironment.getApplication(),
                    CreateOAuthNetDisk.class).putExtra("nettype", "pcs")).setup().get();
            waitFor(() -> shadowOf((WebView) page.findViewById(R.id.webview)).getLastLoadedUrl() != null);
            CreateOAuthNetDiskTest.followSignIn(page);
            String link = PcsFileSystem.getShortUrl(ConfigUtil.getShareLink("pcs://local:fake@/a.txt"));
            assertTrue(link, link.startsWith(service.getUrl() + "/s/"));
            // nobody is signed in to the app's cloud account: the sign-in choice, no download
            Activity activity = download(link, 1);
            View choice = ShadowDialog.getLatestDialog().getWindow().getDecorView();
            assertNotNull(FinderFilterManagerTest.find(choice, activity.getString(R.string.sharing_tips_message)));
            FinderFilterManagerTest.find(choice, activity.getString(R.string.login_page_click_to_login)).performClick();
            WebView web = ShadowDialog.getLatestDialog().findViewById(R.id.id_7f09071c);
            waitFor(() -> shadowOf(web).getLastLoadedUrl() != null);
            CreateOAuthNetDiskTest.follow(web);
            waitFor(() -> { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)); return activity.isFinishing(); });
            assertNull(ShadowToast.getTextOfLatestToast());
            // the file is on the drive, in the account's files, not on the device
            String files = LoginManager.getInstance().getUserRootPath() + "/files";
            FileSystemManager fs = FileSystemManager.getInstance(activity);
            assertEquals("a.txt", fs.listFiles(files).get(0).getName());
            assertArrayEquals(BODY, fs.getInputStream(files + "/a.txt").readAllBytes());
            assertFalse(new File(AppSettings.getInstance().getDownloadPath(), "a.txt").exists());

            // signed in now, links whose names hold a space, a '#' (%23), a '%' (%25) or letters beyond ASCII go there at once,
            // and links with a query (one holding a '/', two after a '%') under the name before it
            for (String path : List.of("/pub/Kassenbuch%20M%C3%A4rz%202027.csv", "/dl/track%231.mp3", "/dl/50%25%20off.mp3",
                    "/daten/export.csv?jahr=2028&art=voll%20st%C3%A4ndig", "/dl/Liste%20Mai.txt?from=/pub/x.csv&v=2",
                    "/ablage/Rabatt%2030%25%20Sommer.txt?v=1", "/pub/Zins%205%25.csv?stand=2029")) {
                Activity next = download(url(path), 1);
                waitFor(() -> { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)); return next.isFinishing(); });
            }
            assertNull(ShadowToast.getTextOfLatestToast());
            for (String name : List.of("Kassenbuch März 2027.csv", "track#1.mp3", "50% off.mp3", "export.csv", "Liste Mai.txt",
                    "Rabatt 30% Sommer.txt", "Zins 5%.csv")) {
                assertTrue(name, fs.listFiles(files).stream().anyMatch(file -> file.getName().equals(name)));
                assertArrayEquals(BODY, fs.getInputStream(files + "/" + name).readAllBytes());
            }
        } finally {
            // the sign-in lasts as long as the app's process, which the next test does not share
            LoginManager.getInstance().setState(0);
            service.stop();
        }
    }

    @Test
    public void missingFileIsReportedAndLeavesNoFile() throws Exception {
        Activity activity = downloadLocally(url("/files/gone.bin"));
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(activity.getString(R.string.task_msg_more_info, "gone.bin"), ShadowToast.getTextOfLatestToast());
        assertFalse(new File(AppSettings.getInstance().getDownloadPath(), "gone.bin").exists());
    }

    @Test
    public void linkThatIsNoDownloadOrMissingIsRefused() {
        Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse("mailto:someone@example.com"));
        Activity activity = Robolectric.buildActivity(DownloaderActivity.class, view).setup().get();
        assertEquals(activity.getString(R.string.task_bad_url), ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());
        // a VIEW with no address at all
        activity = Robolectric.buildActivity(DownloaderActivity.class, new Intent(Intent.ACTION_VIEW)).setup().get();
        assertEquals(activity.getString(R.string.msg_bad_url), ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());
    }
}
