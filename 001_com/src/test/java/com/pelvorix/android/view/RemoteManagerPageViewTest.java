package com.pelvorix.android.view;

import static com.pelvorix.android.view.ArchiveFileGridViewWrapperTest.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.widget.TextView;

import com.pelvorix.android.ftp.FtpServer;
import com.pelvorix.android.pop.FeatureSettings;
import com.pelvorix.android.pop.R;
import com.pelvorix.android.pop.app.DeviceDiscoveryManager;
import com.pelvorix.android.pop.view.FileExplorerActivity;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import org.apache.commons.net.ftp.FTPClient;
import org.apache.commons.net.ftp.FTPFile;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowNetworkInfo;

/** remote:// turns on the FTP server that a PC's client (Apache Commons Net) browses over loopback. */
@RunWith(RobolectricTestRunner.class)
@Config(application = com.pelvorix.android.pop.FexApplication.class)
public class RemoteManagerPageViewTest {

    private File root;
    private int port;

    @After
    public void tearDown() {
        FtpServer.stopServer();
    }

    /** Opens remote:// with the settings saved and taps the button; returns the shown address. */
    private String turnOn(String user, String password) throws Exception {
        root = new File(RuntimeEnvironment.getApplication().getCacheDir(), "share");
        new File(root, "docs").mkdirs();
        Files.write(new File(root, "docs/a.txt").toPath(), "alpha".getBytes(StandardCharsets.UTF_8));
        try (ServerSocket probe = new ServerSocket(0)) {
            port = probe.getLocalPort();
        }
        FeatureSettings settings = FeatureSettings.getInstance();
        settings.putString("ftp_server_user", user);
        settings.putString("ftp_server_password", password);
        settings.putInt("ftp_server_port", port);
        settings.putString("ftp_server_root", root.getPath());
        FileExplorerActivity explorer = Robolectric.buildActivity(FileExplorerActivity.class).setup().get();
        explorer.openPath("remote://");
        assertTrue(explorer.getCurrentFileGrid() instanceof RemoteManagerPageView);
        explorer.findViewById(R.id.remote_toggle).performClick();
        waitFor(() -> FtpServer.getInstance().isRunning());
        assertTrue(settings.getBoolean("ftp_server_enabled", false));
        return ((TextView) explorer.findViewById(R.id.remote_address)).getText().toString();
    }

    private FTPClient connect() throws Exception {
        FTPClient ftp = new FTPClient();
        ftp.connect("127.0.0.1", port);
        return ftp;
    }

    private static List<String> names(FTPFile[] files) {
        List<String> names = new ArrayList<>();
        for (FTPFile f : files) {
            names.add(f.getName() + (f.isDirectory() ? "/" : ""));
        }
        return names;
    }

    @Test
    public void pcBrowsesDownloadsAndUploads() throws Exception {
        String address = turnOn("pc", "secret");
        assertTrue(address, address.contains("ftp://") && address.contains(":" + port + "/"));
        FTPClient ftp = connect();
        assertFalse(ftp.login("pc", "wrong"));
        assertTrue(ftp.login("pc", "secret"));
        ftp.enterLocalPassiveMode();
        assertEquals("/", ftp.printWorkingDirectory());
        assertEquals("[docs/]", names(ftp.listFiles()).toString());
        assertTrue(ftp.changeWorkingDirectory("docs"));
        assertEquals("/docs", ftp.printWorkingDirectory());
        ByteArrayOutputStream got = new ByteArrayOutputStream();
        assertTrue(ftp.retrieveFile("a.txt", got));
        assertEquals("alpha", got.toString("UTF-8"));
        assertTrue(ftp.storeFile("b.txt", new ByteArrayInputStream("beta".getBytes(StandardCharsets.UTF_8))));
        // an upload into a folder that is not there fails, and the session goes on
        assertFalse(ftp.storeFile("gone/b.txt", new ByteArrayInputStream("beta".getBytes(StandardCharsets.UTF_8))));
        assertTrue(ftp.makeDirectory("new"));
        assertTrue(ftp.rename("b.txt", "new/c.txt"));
        assertTrue(ftp.deleteFile("a.txt"));
        assertEquals("[new/]", names(ftp.listFiles()).toString());
        ftp.logout();
        assertArrayEquals("beta".getBytes(StandardCharsets.UTF_8), Files.readAllBytes(new File(root, "docs/new/c.txt").toPath()));
        assertFalse(new File(root, "docs/a.txt").exists());
    }

    private static void broadcast(NetworkInfo.DetailedState detailed, NetworkInfo.State state) {
        Intent intent = new Intent(ConnectivityManager.CONNECTIVITY_ACTION);
        intent.putExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, state != NetworkInfo.State.CONNECTED);
        intent.putExtra(ConnectivityManager.EXTRA_NETWORK_INFO,
                ShadowNetworkInfo.newInstance(detailed, ConnectivityManager.TYPE_WIFI, 0, true, state));
        RuntimeEnvironment.getApplication().sendBroadcast(intent);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void wifiDropClosesTheServerAndItsReturnRestartsIt() throws Exception {
        // the manager that watches Wi-Fi belongs to the application the page runs in
        java.lang.reflect.Field instance = DeviceDiscoveryManager.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        turnOn("", "");
        broadcast(NetworkInfo.DetailedState.DISCONNECTED, NetworkInfo.State.DISCONNECTED);
        waitFor(() -> !FtpServer.getInstance().isRunning());
        try {
            connect();
            fail("the server still answers without Wi-Fi");
        } catch (java.net.ConnectException expected) {
            // refused
        }
        broadcast(NetworkInfo.DetailedState.CONNECTED, NetworkInfo.State.CONNECTED);
        waitFor(() -> FtpServer.getInstance().isRunning());
        FTPClient ftp = connect();
        assertTrue(ftp.login("anonymous", "guest@"));
        ftp.logout();
    }

    @Test
    public void anonymousLoginStaysInsideTheRoot() throws Exception {
        turnOn("", "");
        FTPClient ftp = connect();
        assertTrue(ftp.login("anonymous", "guest@"));
        ftp.enterLocalPassiveMode();
        assertTrue(ftp.changeWorkingDirectory("../../.."));
        assertEquals("/", ftp.printWorkingDirectory());
        assertEquals("[docs/]", names(ftp.listFiles()).toString());
        assertFalse(ftp.changeWorkingDirectory("missing"));
        assertFalse(ftp.retrieveFile("docs/none.txt", new ByteArrayOutputStream()));
        ftp.logout();
    }
}
