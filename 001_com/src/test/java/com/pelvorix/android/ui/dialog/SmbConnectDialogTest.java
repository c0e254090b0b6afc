package com.pelvorix.android.ui.dialog;

import static com.pelvorix.android.view.ArchiveFileGridViewWrapperTest.button;
import static com.pelvorix.android.view.ArchiveFileGridViewWrapperTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.widget.EditText;

import com.pelvorix.android.pop.AppSettings;
import com.pelvorix.android.pop.R;
import com.pelvorix.android.pop.view.FileExplorerActivity;
import com.pelvorix.android.view.ArchiveFileGridViewWrapperTest;
import com.pelvorix.fs.FileSystemManager;
import com.zenberix.runtime.PermissionUtils;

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
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;

import app.core.SmbClient;

/**
 * New on smb:// opens SmbConnectDialog; its connection test (ConnectTask) against Debian's
 * samba on a loopback port saves the server, which lists its shares and a share's files; read,
 * write, rename and delete go through FileSystemManager. A wrong password and a host that takes no
 * connection give the dialog's two failure toasts and save nothing.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = com.pelvorix.android.pop.FexApplication.class)
public class SmbConnectDialogTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private Process smbd;
    private File share;
    private final String user = System.getProperty("user.name");

    /** smbd on a free loopback port with its own config, state and one user, sharing a folder as "docs". */
    @Before
    public void startSamba() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(PermissionUtils.getStoragePermissions());
        File root = tmp.getRoot();
        share = tmp.newFolder("docs");
        Files.write(new File(share, "report.txt").toPath(), "smb data".getBytes(StandardCharsets.UTF_8));
        new File(share, "old").mkdir();
        try (ServerSocket free = new ServerSocket(0)) {
            SmbClient.port = free.getLocalPort();
        }
        StringBuilder conf = new StringBuilder("[global]\n");
        conf.append("smb ports = ").append(SmbClient.port).append("\ninterfaces = 127.0.0.1\nbind interfaces only = yes\n");
        for (String dir : new String[]{"private dir", "lock directory", "state directory", "cache directory", "pid directory", "ncalrpc dir"}) {
            File d = new File(root, dir.replace(' ', '_'));
            d.mkdirs();
            conf.append(dir).append(" = ").append(d).append('\n');
        }
        conf.append("passdb backend = tdbsam:").append(new File(root, "passdb.tdb")).append('\n')
                .append("log file = ").append(new File(root, "smbd.log")).append('\n')
                .append("disable netbios = yes\nserver role = standalone server\nmap to guest = never\n")
                .append("load printers = no\nprinting = bsd\nprintcap name = /dev/null\ndisable spoolss = yes\n")
                .append("[docs]\npath = ").append(share).append("\nread only = no\n");
        File smbConf = new File(root, "smb.conf");
        Files.write(smbConf.toPath(), conf.toString().getBytes(StandardCharsets.UTF_8));
        Process passwd = new ProcessBuilder("smbpasswd", "-c", smbConf.getPath(), "-s", "-a", user).redirectErrorStream(true).start();
        passwd.getOutputStream().write("secret\nsecret\n".getBytes(StandardCharsets.UTF_8));
        passwd.getOutputStream().close();
        assertEquals(0, passwd.waitFor());
        smbd = new ProcessBuilder("smbd", "-F", "-s", smbConf.getPath())
                .redirectErrorStream(true).redirectOutput(new File(root, "smbd.out")).start();
        for (int i = 0; i < 400; i++) {
            try (Socket s = new Socket()) {
                s.connect(new InetSocketAddress("127.0.0.1", SmbClient.port), 100);
                return;
            } catch (Exception e) {
                Thread.sleep(50);
            }
        }
    }

    /** Ends smbd and the RPC helpers it started for this config (they leave its process tree). */
    @After
    public void stopSamba() throws Exception {
        smbd.destroy();
        smbd.waitFor();
        String conf = new File(tmp.getRoot(), "smb.conf").getPath();
        ProcessHandle.allProcesses().filter(p -> p.info().commandLine().map(c -> c.contains(conf)).orElse(false))
                .forEach(ProcessHandle::destroy);
        SmbClient.port = SmbClient.DEFAULT_PORT;
    }

    private static void connect(FileExplorerActivity explorer, String user, String password) {
        shadowOf(explorer).clickMenuItem(1);
        android.app.Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.host_edittext)).setText("127.0.0.1");
        ((EditText) dialog.findViewById(R.id.username_edittext)).setText(user);
        ((EditText) dialog.findViewById(R.id.password_edittext)).setText(password);
        button(dialog, DialogInterface.BUTTON_POSITIVE).performClick();
    }

    @Test
    public void savesTheServerAndBrowsesItsShare() throws Exception {
        FileExplorerActivity explorer = Robolectric.buildActivity(FileExplorerActivity.class).setup().get();
        explorer.openPath("smb://");
        connect(explorer, user, "secret");
        String server = "smb://" + user + ":secret@127.0.0.1/";
        waitFor(() -> !AppSettings.getInstance().getServers().isEmpty() && !ShadowDialog.getLatestDialog().isShowing());
        assertEquals(Collections.singletonList(server), AppSettings.getInstance().getServers());
        assertEquals(Collections.singletonList("127.0.0.1"), ArchiveFileGridViewWrapperTest.names(explorer, Collections.singletonList("127.0.0.1")));

        explorer.openPath(server);
        assertTrue(ArchiveFileGridViewWrapperTest.names(explorer, Collections.singletonList("docs")).contains("docs"));
        explorer.openPath(server + "docs/");
        assertEquals(Arrays.asList("old", "report.txt"), ArchiveFileGridViewWrapperTest.names(explorer, Arrays.asList("old", "report.txt")));

        FileSystemManager fs = FileSystemManager.getInstance();
        try (OutputStream out = fs.getOutputStream(server + "docs/old/new.txt")) {
            out.write("written".getBytes(StandardCharsets.UTF_8));
        }
        assertTrue(fs.rename(server + "docs/old/new.txt", server + "docs/old/kept.txt"));
        try (InputStream in = fs.getInputStream(server + "docs/old/kept.txt")) {
            assertEquals("written", new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
        assertTrue(fs.delete(server + "docs/report.txt"));
        assertEquals(Collections.singletonList("kept.txt"), Arrays.asList(new File(share, "old").list()));
        assertTrue(!new File(share, "report.txt").exists());
    }

    @Test
    public void wrongPasswordOrNoHostSavesNothing() throws Exception {
        FileExplorerActivity explorer = Robolectric.buildActivity(FileExplorerActivity.class).setup().get();
        explorer.openPath("smb://");
        connect(explorer, user, "wrong");
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(explorer.getString(R.string.connect_failed_login), ShadowToast.getTextOfLatestToast());

        stopSamba();
        ShadowToast.reset();
        connect(explorer, user, "secret");
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(explorer.getString(R.string.connect_failed_host), ShadowToast.getTextOfLatestToast());
        assertTrue(AppSettings.getInstance().getServers().isEmpty());
        smbd = new ProcessBuilder("true").start();
    }
}
