package com.pelvorix.android.ui.dialog;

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
import com.pelvorix.android.view.ArchiveFileGridViewWrapperTest;
import com.pelvorix.fs.FileSystemManager;
import com.pelvorix.fs.impl.adb.AdbConnector;
import com.pelvorix.fs.impl.adb.LocalAdbDevice;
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
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;

/**
 * The network page's new server list (ConnectionTypeDialog) opens AdbPathDialog; a device that
 * answers over ADB (the stand-in device on a loopback port, serving a folder) is saved and browsed,
 * and its files are written, renamed, read and deleted; a host with no device gives the dialog's
 * failure toast and saves nothing.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = com.pelvorix.android.pop.FexApplication.class)
public class AdbPathDialogTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private LocalAdbDevice device;
    private File storage;

    @Before
    public void startDevice() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(PermissionUtils.getStoragePermissions());
        storage = tmp.newFolder("sdcard");
        new File(storage, "DCIM").mkdir();
        Files.write(new File(storage, "notes.txt").toPath(), "on the phone".getBytes(StandardCharsets.UTF_8));
        device = new LocalAdbDevice(storage);
        AdbConnector.port = device.getPort();
    }

    @After
    public void stopDevice() throws Exception {
        device.close();
        AdbConnector.port = 5555;
    }

    private static void addDevice(FileExplorerActivity explorer, String port) {
        shadowOf(explorer).clickMenuItem(1);
        ESRingtoneChooserActivityTest.listView(ShadowDialog.getLatestDialog().getWindow().getDecorView()).performItemClick(null, 5, 5);
        android.app.Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.ip_1)).setText("127.0.0.1");
        ((EditText) dialog.findViewById(R.id.port)).setText(port);
        button(dialog, DialogInterface.BUTTON_POSITIVE).performClick();
    }

    @Test
    public void savesTheDeviceAndBrowsesItsStorage() throws Exception {
        FileExplorerActivity explorer = Robolectric.buildActivity(FileExplorerActivity.class).setup().get();
        explorer.openPath("net://");
        addDevice(explorer, "");
        waitFor(() -> !AppSettings.getInstance().getServers().isEmpty());
        String phone = "adb://127.0.0.1/";
        assertEquals(Collections.singletonList(phone), AppSettings.getInstance().getServers());

        explorer.openPath(phone);
        assertEquals(Arrays.asList("DCIM", "notes.txt"), ArchiveFileGridViewWrapperTest.names(explorer, Arrays.asList("DCIM", "notes.txt")));

        FileSystemManager fs = FileSystemManager.getInstance();
        try (OutputStream out = fs.getOutputStream(phone + "DCIM/shot.txt")) {
            out.write("picture".getBytes(StandardCharsets.UTF_8));
        }
        assertTrue(fs.rename(phone + "DCIM/shot.txt", phone + "DCIM/kept.txt"));
        try (InputStream in = fs.getInputStream(phone + "DCIM/kept.txt")) {
            assertEquals("picture", new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
        assertEquals(7, fs.getFileObject(phone + "DCIM/kept.txt").length());
        assertTrue(fs.delete(phone + "notes.txt"));
        assertFalse(new File(storage, "notes.txt").exists());
        assertEquals(Collections.singletonList("kept.txt"), Arrays.asList(new File(storage, "DCIM").list()));
    }

    @Test
    public void theTypedPortIsSavedAndReached() throws Exception {
        AdbConnector.port = 5555;
        FileExplorerActivity explorer = Robolectric.buildActivity(FileExplorerActivity.class).setup().get();
        explorer.openPath("net://");
        addDevice(explorer, String.valueOf(device.getPort()));
        waitFor(() -> !AppSettings.getInstance().getServers().isEmpty() || ShadowToast.getTextOfLatestToast() != null);
        assertEquals(Collections.singletonList("adb://127.0.0.1:" + device.getPort() + "/"), AppSettings.getInstance().getServers());
    }

    @Test
    public void noDeviceSavesNothing() throws Exception {
        device.close();
        FileExplorerActivity explorer = Robolectric.buildActivity(FileExplorerActivity.class).setup().get();
        explorer.openPath("net://");
        addDevice(explorer, "");
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(explorer.getString(R.string.adb_connection_failed, "adb://127.0.0.1/"), ShadowToast.getTextOfLatestToast());
        assertTrue(AppSettings.getInstance().getServers().isEmpty());
    }
}
