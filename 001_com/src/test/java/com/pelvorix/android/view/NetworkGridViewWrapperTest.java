package com.pelvorix.android.view;

import static com.pelvorix.android.view.ArchiveFileGridViewWrapperTest.button;
import static com.pelvorix.android.view.ArchiveFileGridViewWrapperTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.widget.EditText;

import com.pelvorix.android.pop.AppSettings;
import com.pelvorix.android.pop.R;
import com.pelvorix.android.pop.app.ESRingtoneChooserActivityTest;
import com.pelvorix.android.pop.view.FileExplorerActivity;
import com.pelvorix.android.pop.view.FileExplorerActivityTest;
import com.zenberix.runtime.PermissionUtils;

import app.core.HostProvider;
import app.core.ScanType;

import org.apache.ftpserver.FtpServer;
import org.apache.ftpserver.FtpServerFactory;
import org.apache.ftpserver.impl.DefaultFtpServer;
import org.apache.ftpserver.listener.ListenerFactory;
import org.apache.ftpserver.usermanager.PropertiesUserManagerFactory;
import org.apache.ftpserver.usermanager.impl.BaseUser;
import org.apache.ftpserver.usermanager.impl.WritePermission;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;

/**
 * The network page (net://) adds an FTP server through ProtocolDialog and the server form; the
 * server is saved only once the connection test passes against a real FTP server on loopback, and
 * a tap on it in its group lists the server's files.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = com.pelvorix.android.pop.FexApplication.class)
public class NetworkGridViewWrapperTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private FtpServer server;
    private int port;

    /** An FTP server on loopback: user alice, password secret, home a folder with two entries. */
    @Before
    public void startFtp() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(PermissionUtils.getStoragePermissions());
        File home = tmp.newFolder("home");
        Files.write(new File(home, "readme.txt").toPath(), "hello".getBytes());
        new File(home, "photos").mkdir();
        server = startFtpServer(home, Collections.singletonList(new WritePermission()));
        port = ((DefaultFtpServer) server).getListener("default").getPort();
    }

    /** Starts an FTP server on loopback (a free port): user alice, password secret, the home given. */
    public static FtpServer startFtpServer(File home, java.util.List<org.apache.ftpserver.ftplet.Authority> authorities)
            throws Exception {
        FtpServerFactory factory = new FtpServerFactory();
        ListenerFactory listener = new ListenerFactory();
        listener.setServerAddress("127.0.0.1");
        listener.setPort(0);
        factory.addListener("default", listener.createListener());
        org.apache.ftpserver.ftplet.UserManager users = new PropertiesUserManagerFactory().createUserManager();
        BaseUser alice = new BaseUser();
        alice.setName("alice");
        alice.setPassword("secret");
        alice.setHomeDirectory(home.getPath());
        alice.setAuthorities(authorities);
        users.save(alice);
        factory.setUserManager(users);
        FtpServer server = factory.createServer();
        server.start();
        return server;
    }

    @After
    public void stopFtp() {
        server.stop();
    }

    /** Menu "new" on the network page, "ftp", then the form filled with the given password. */
    private static void addFtpServer(FileExplorerActivity explorer, int port, String password) {
        shadowOf(explorer).clickMenuItem(1);
        ESRingtoneChooserActivityTest.listView(ShadowDialog.getLatestDialog().getWindow().getDecorView()).performItemClick(null, 0, 0);
        android.app.Dialog form = ShadowDialog.getLatestDialog();
        ((EditText) form.findViewById(R.id.host_edittext)).setText("127.0.0.1:" + port);
        ((EditText) form.findViewById(R.id.username_edittext)).setText("alice");
        ((EditText) form.findViewById(R.id.password_edittext)).setText(password);
        button(form, DialogInterface.BUTTON_POSITIVE).performClick();
    }

    /** The first group grid that shows a server, in the laid-out list of groups. */
    private static androidx.recyclerview.widget.RecyclerView serverGrid(android.view.View view) {
        if (view instanceof androidx.recyclerview.widget.RecyclerView) {
            androidx.recyclerview.widget.RecyclerView grid = (androidx.recyclerview.widget.RecyclerView) view;
            return grid.getChildCount() > 0 ? grid : null;
        }
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                androidx.recyclerview.widget.RecyclerView found = serverGrid(((android.view.ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void addsAnFtpServerAfterItsTestAndOpensIt() throws Exception {
        FileExplorerActivity explorer = Robolectric.buildActivity(FileExplorerActivity.class).setup().get();
        explorer.openPath("net://");
        NetworkGridViewWrapper hub = (NetworkGridViewWrapper) explorer.getCurrentPage();

        // servers found by a scan earlier in this process stay listed beside the saved ones
        int scanned = com.pelvorix.fs.FileSystemManager.getInstance().listFiles("scannedserver://").size();
        addFtpServer(explorer, port, "secret");
        waitFor(() -> hub.getFileCount() == scanned + 1);
        String saved = "ftp://alice:secret@127.0.0.1:" + port + "/";
        assertEquals(Collections.singletonList(saved), AppSettings.getInstance().getServers());
        assertEquals(scanned + 1, hub.getFileCount());

        // a tap on the server in its group opens it in the window
        android.view.View page = hub.getRootView();
        page.measure(android.view.View.MeasureSpec.makeMeasureSpec(1080, android.view.View.MeasureSpec.EXACTLY),
                android.view.View.MeasureSpec.makeMeasureSpec(1920, android.view.View.MeasureSpec.EXACTLY));
        page.layout(0, 0, 1080, 1920);
        androidx.recyclerview.widget.RecyclerView group = serverGrid(page);
        group.getChildAt(0).performClick();
        assertEquals(saved, explorer.getCurrentPath());
        assertEquals(Arrays.asList("photos", "readme.txt"),
                ArchiveFileGridViewWrapperTest.names(explorer, Arrays.asList("photos", "readme.txt")));
        // its title is the host, without the password
        assertEquals("127.0.0.1:" + port, explorer.getTitle().toString());
    }

    /** The scan button probes this machine only (the scan's network setting) and lists the FTP server it finds, counted in its group header. */
    @Test
    public void scanFindsTheFtpServerOnThisMachine() throws Exception {
        HostProvider.scanNetwork = "127.0.0.1/32";
        HostProvider.getInstance().reset();
        ScanType.ftpPort = port;
        try (java.net.ServerSocket closed = new java.net.ServerSocket(0, 1, java.net.InetAddress.getLoopbackAddress())) {
            ScanType.smbPort = closed.getLocalPort();
        }
        try {
            FileExplorerActivity explorer = Robolectric.buildActivity(FileExplorerActivity.class).setup().get();
            explorer.openPath("mynetwork://");
            NetworkGridViewWrapper hub = (NetworkGridViewWrapper) explorer.getCurrentPage();
            explorer.findViewById(R.id.scan_btn).performClick();
            waitFor(() -> hub.getFileCount() == 1 && explorer.findViewById(R.id.discover_progress).getVisibility() == android.view.View.GONE);
            assertEquals(1, hub.getFileCount());
            assertEquals(Collections.singletonList("ftp://127.0.0.1:" + port + "/"),
                    Collections.singletonList(com.pelvorix.fs.FileSystemManager.getInstance().listFiles("scannedserver://").get(0).getPath()));
            // the discovered servers' header shows the count and the expand icon
            android.widget.ExpandableListView list = explorer.findViewById(R.id.nas_list);
            android.view.View header = null;
            for (int i = 0; i < list.getChildCount(); i++) {
                android.widget.TextView title = list.getChildAt(i).findViewById(R.id.group_title);
                if (title != null && explorer.getString(R.string.title_discover_server).equals(title.getText().toString())) {
                    header = list.getChildAt(i);
                }
            }
            assertEquals("1", ((android.widget.TextView) header.findViewById(R.id.count)).getText().toString());
            assertEquals(android.view.View.VISIBLE, header.findViewById(R.id.icon).getVisibility());
        } finally {
            HostProvider.scanNetwork = null;
            HostProvider.getInstance().reset();
            ScanType.ftpPort = 21;
            ScanType.smbPort = 445;
        }
    }

    @Test
    public void wrongPasswordOrNoHostSavesNothing() throws Exception {
        FileExplorerActivity explorer = Robolectric.buildActivity(FileExplorerActivity.class).setup().get();
        explorer.openPath("net://");
        addFtpServer(explorer, port, "wrong");
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(explorer.getString(R.string.connect_failed_login), ShadowToast.getTextOfLatestToast());

        server.stop();
        ShadowToast.reset();
        addFtpServer(explorer, port, "secret");
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(explorer.getString(R.string.connect_failed_host), ShadowToast.getTextOfLatestToast());
        assertTrue(AppSettings.getInstance().getServers().isEmpty());
    }

    /** A local file copied, then one cut, in the explorer is pasted into a folder of the FTP server; a category page refuses paste. */
    @Test
    public void pastesLocalFilesIntoAnFtpFolder() throws Exception {
        File local = new File(android.os.Environment.getExternalStorageDirectory(), "Work");
        local.mkdirs();
        Files.write(new File(local, "a.txt").toPath(), "A".getBytes());
        Files.write(new File(local, "b.txt").toPath(), "B".getBytes());
        FileExplorerActivity explorer = Robolectric.buildActivity(FileExplorerActivity.class).setup().get();
        for (String name : Arrays.asList("a.txt", "b.txt")) {
            explorer.openPath(local.getPath());
            int index = FileExplorerActivityTest.shownNames(explorer).indexOf(name);
            explorer.getCurrentFileGrid().getRecyclerView().getChildAt(index).performLongClick();
            // copy a.txt, cut b.txt; paste is the first item of the menu with nothing selected
            shadowOf(explorer).clickMenuItem(name.equals("a.txt") ? 0 : 1);
            explorer.openPath("pic://");
            shadowOf(explorer).clickMenuItem(0);
            assertEquals(explorer.getString(R.string.operation_not_support), ShadowToast.getTextOfLatestToast());
            explorer.openPath("ftp://alice:secret@127.0.0.1:" + port + "/photos/");
            FileExplorerActivityTest.shownNames(explorer);
            shadowOf(explorer).clickMenuItem(0);
            button(ShadowDialog.getLatestDialog(), DialogInterface.BUTTON_POSITIVE).performClick();
            waitFor(() -> explorer.getString(R.string.operation_done).equals(ShadowToast.getTextOfLatestToast()));
            assertEquals(name.substring(0, 1).toUpperCase(), app.core.ArchiveTaskTest.read(new File(tmp.getRoot(), "home/photos/" + name)));
        }
        assertTrue(new File(local, "a.txt").exists());
        assertFalse(new File(local, "b.txt").exists());
    }

    @Test
    public void deletesAnFtpFolderWithItsFiles() throws Exception {
        File photos = new File(tmp.getRoot(), "home/photos");
        Files.write(new File(photos, "a.jpg").toPath(), "A".getBytes());
        // a listed file whose name holds a percent sign is deleted by the path it is listed with
        Files.write(new File(photos, "Trip%20Rome.jpg").toPath(), "B".getBytes());
        for (com.pelvorix.fs.FileObject file : com.pelvorix.fs.FileSystemManager.getInstance().listFiles("ftp://alice:secret@127.0.0.1:" + port + "/photos/")) {
            if (file.getName().startsWith("Trip")) {
                assertTrue(com.pelvorix.fs.FileSystemManager.getInstance().delete(file.getPath()));
            }
        }
        assertFalse(new File(photos, "Trip%20Rome.jpg").exists());
        assertTrue(com.pelvorix.fs.FileSystemManager.getInstance().delete("ftp://alice:secret@127.0.0.1:" + port + "/photos"));
        assertFalse(photos.exists());
    }
}
