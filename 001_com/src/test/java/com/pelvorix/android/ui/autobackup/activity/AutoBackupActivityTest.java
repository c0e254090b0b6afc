package com.pelvorix.android.ui.autobackup.activity;

import static com.pelvorix.android.view.ArchiveFileGridViewWrapperTest.button;
import static com.pelvorix.android.view.ArchiveFileGridViewWrapperTest.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.pelvorix.android.pop.AppSettings;
import com.pelvorix.android.pop.FeatureSettings;
import com.pelvorix.android.pop.FexApplication;
import com.pelvorix.android.pop.R;
import com.pelvorix.android.pop.app.ESRingtoneChooserActivityTest;
import com.pelvorix.android.ui.preference.TabletSettingsActivity;
import com.pelvorix.android.ui.preference.TabletSettingsActivityTest;
import com.pelvorix.android.ui.view.CreateOAuthNetDisk;
import com.pelvorix.android.ui.view.CreateOAuthNetDiskTest;
import com.pelvorix.android.view.BrowseGridViewWrapper;
import com.pelvorix.android.view.FileGridViewWrapper;
import com.pelvorix.android.view.NetworkGridViewWrapperTest;
import com.pelvorix.fs.FileObject;
import com.pelvorix.fs.FileSystemException;
import com.pelvorix.fs.FileSystemManager;
import com.pelvorix.fs.FileSystemManagerTest;
import com.pelvorix.fs.util.FileUtils;
import com.zenberix.runtime.PermissionUtils;

import app.core.BackupItem;
import app.core.BackupManager;
import app.core.BackupPathInfo;
import app.core.BackupScheduler;
import app.core.BackupSchedulerTest;
import app.core.ConfigUtil;
import app.core.OneDriveService;
import app.core.PcsService;
import app.core.PremiumManager;

import org.apache.ftpserver.FtpServer;
import org.apache.ftpserver.impl.DefaultFtpServer;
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
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;

/**
 * Automatic backup set up from the settings row: the backup account (an FTP server saved by
 * the network page, the app's FtpServer on loopback), the folder on it, the folders to back up,
 * then the switch, after which the folder backup sends the chosen files.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = FexApplication.class)
public class AutoBackupActivityTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private FtpServer server;
    private File home;
    private String account;
    private File notes;

    @Before
    public void setUp() throws Exception {
        new BackupSchedulerTest().forgetBackups();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(PermissionUtils.getStoragePermissions());
        home = tmp.newFolder();
        new File(home, "backup").mkdir();
        server = NetworkGridViewWrapperTest.startFtpServer(home, Collections.singletonList(new WritePermission()));
        account = "ftp://alice:secret@127.0.0.1:" + ((DefaultFtpServer) server).getListener("default").getPort() + "/";
        AppSettings.getInstance().addServer(account, "home");
        notes = BackupSchedulerTest.emptyNotes();
        Files.write(new File(notes, "a.txt").toPath(), "alpha".getBytes());
    }

    @After
    public void tearDown() {
        server.stop();
        PremiumManager.getInstance().setPremium(false);
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static Dialog latestDialog() {
        idle();
        return ShadowDialog.getLatestDialog();
    }

    /** The settings row opens the backup screen on its main page. */
    private static AutoBackupActivity openFromSettings() throws Exception {
        TabletSettingsActivity settings = Robolectric.buildActivity(TabletSettingsActivity.class).setup().get();
        TabletSettingsActivityTest.tapRow(settings, R.string.auto_backup_txt);
        Intent started = shadowOf(settings).getNextStartedActivity();
        AutoBackupActivity backup = Robolectric.buildActivity(AutoBackupActivity.class, started).setup().get();
        idle();
        return backup;
    }

    /** On the main page: the saved server as the account, then its folder "backup" as the target. */
    private void chooseAccountAndFolder(Activity backup) {
        backup.findViewById(R.id.id_7f090048).performClick();
        ESRingtoneChooserActivityTest.listView(latestDialog().getWindow().getDecorView()).performItemClick(null, 0, 0);
        assertEquals(account, AppSettings.getInstance().getBackupAccountPath());
        backup.findViewById(R.id.id_7f09016a).performClick();
        Dialog picker = latestDialog();
        // row 0 is "..", row 1 the server's only folder
        ESRingtoneChooserActivityTest.listView(picker.getWindow().getDecorView()).performItemClick(null, 1, 1);
        button(picker, DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    @Test
    public void setUpFromSettingsThenTheFolderBackupSendsTheChosenFolder() throws Exception {
        PremiumManager.getInstance().setPremium(true);
        AutoBackupActivity backup = openFromSettings();
        chooseAccountAndFolder(backup);
        assertEquals(account + "backup/", BackupScheduler.getInstance().getBackupPath());

        // the folder backup's page, then its folder chooser: "add" from the empty list, a long press on Notes, "add"
        backup.findViewById(R.id.file_backup_layout).performClick();
        idle();
        backup.findViewById(R.id.storage_path_choose).performClick();
        Intent choose = shadowOf(backup).getNextStartedActivityForResult().intent;
        AutoBackupFolderChooseActivity chooser = Robolectric.buildActivity(AutoBackupFolderChooseActivity.class, choose).setup().get();
        Field field = AutoBackupFolderChooseActivity.class.getDeclaredField("gridView");
        field.setAccessible(true);
        BrowseGridViewWrapper grid = (BrowseGridViewWrapper) field.get(chooser);
        grid.getTitleView().performClick();
        // to the folder that holds Notes, as the address bar goes there
        grid.browseTo(notes.getParent());
        waitFor(() -> {
            idle();
            return !grid.isLoading() && position(grid, "Notes") >= 0;
        });
        grid.onItemLongClick(null, null, position(grid, "Notes"), false, true);
        grid.getTitleView().performClick();
        assertEquals(notes.getPath(), BackupManager.getInstance(backup).getBackupItems(4).get(0).path);
        chooser.onBackPressed();
        assertTrue(chooser.isFinishing());
        shadowOf(backup).receiveResult(choose, shadowOf(chooser).getResultCode(), shadowOf(chooser).getResultIntent());
        idle();

        // the switch: stored on, and the run sends Notes to the server's folder
        backup.findViewById(R.id.switch_btn_sled).performClick();
        assertTrue(FeatureSettings.getInstance().isFileBackupEnabled());
        assertTrue(((CheckBox) backup.findViewById(R.id.checkbox)).isChecked());
        waitFor(() -> BackupScheduler.getInstance().getState(4) == 13);
        assertArrayEquals("alpha".getBytes(), Files.readAllBytes(new File(home, "backup/Notes/a.txt").toPath()));
        // the page tells what was backed up
        TextView status = backup.findViewById(R.id.status);
        String backedUp = backup.getString(R.string.auto_backup_folder_size_prefix, FileUtils.formatSize(5));
        waitFor(() -> {
            idle();
            return backedUp.equals(status.getText().toString());
        });
        assertEquals(backedUp, status.getText().toString());

        // a second run after a.txt changed replaces its copy: the page tells the 7 B now backed up, not 5 + 7
        Files.write(new File(notes, "a.txt").toPath(), "alpha 2".getBytes());
        new File(notes, "a.txt").setLastModified(System.currentTimeMillis() + 60000);
        BackupScheduler.getInstance().startBackup(4);
        waitFor(() -> BackupScheduler.getInstance().getState(4) == 13);
        String replaced = backup.getString(R.string.auto_backup_folder_size_prefix, FileUtils.formatSize(7));
        waitFor(() -> {
            idle();
            return replaced.equals(status.getText().toString());
        });
        assertEquals(replaced, status.getText().toString());
    }

    /** A folder's "back up" opens the folder page and adds the folders once. */
    private static AutoBackupActivity backUpFolder(File folder) {
        Activity explorer = Robolectric.buildActivity(Activity.class).setup().get();
        AutoBackupActivity.startWithFolders(explorer, new ArrayList<>(Collections.singletonList(folder.getPath())), "folder");
        AutoBackupActivity backup = Robolectric.buildActivity(AutoBackupActivity.class,
                shadowOf(explorer).getNextStartedActivity()).setup().get();
        button(latestDialog(), DialogInterface.BUTTON_POSITIVE).performClick();
        return backup;
    }

    @Test
    public void theSwitchNeedsPremiumAnAccountAndAFolderOnItAndFoldersAreAddedOnce() throws Exception {
        AutoBackupActivity backup = backUpFolder(notes);
        assertEquals(backup.getString(R.string.msg_folder_already_added, 1), ShadowToast.getTextOfLatestToast());
        assertEquals(notes.getPath(), BackupManager.getInstance(backup).getBackupItems(4).get(0).path);

        // unpaid, the switch stays off; paid, it asks for an account, then for the folder on it
        View onOff = backup.findViewById(R.id.switch_btn_sled);
        onOff.performClick();
        assertFalse(FeatureSettings.getInstance().isFileBackupEnabled());
        PremiumManager.getInstance().setPremium(true);
        onOff.performClick();
        assertEquals(backup.getString(R.string.toast_no_backup_path), ShadowToast.getTextOfLatestToast());
        backup.findViewById(R.id.backup_account_choose).performClick();
        ESRingtoneChooserActivityTest.listView(latestDialog().getWindow().getDecorView()).performItemClick(null, 0, 0);
        onOff.performClick();
        assertEquals(backup.getString(R.string.toast_no_backup_path_info), ShadowToast.getTextOfLatestToast());
        assertFalse(FeatureSettings.getInstance().isFileBackupEnabled());
        // the new account restarts no backup that is switched off: its state is "stopped" (0), not "running" (12)
        assertEquals(0, BackupScheduler.getInstance().getState(4));

        backUpFolder(notes);
        assertEquals(backup.getString(R.string.msg_no_folder_needs_backup), ShadowToast.getTextOfLatestToast());
        assertEquals(1, BackupManager.getInstance(backup).getBackupItems(4).size());
    }

    @Test
    public void aBackupOnMobileDataStopsWhenWifiIsAskedForAndThePageSaysWhy() throws Exception {
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED));
        // the server, which takes uploads, as the account, its folder "backup" as the target
        AppSettings.getInstance().setBackupAccount(FileSystemManager.getInstance().getFileObject(account));
        BackupPathInfo target = new BackupPathInfo();
        target.accountPath = account;
        target.folderPath = account + "backup/";
        BackupManager.getInstance(RuntimeEnvironment.getApplication()).addBackupPath(target);
        PremiumManager.getInstance().setPremium(true);

        AutoBackupActivity backup = backUpFolder(notes);
        backup.findViewById(R.id.switch_btn_sled).performClick();
        // backups go over Wi-Fi only (the default): the run stops on "no network" (9), and the page says so
        TextView status = backup.findViewById(R.id.status);
        waitFor(() -> backup.getString(R.string.auto_backup_sdcard_removed).equals(status.getText().toString()));
        assertEquals(14, BackupScheduler.getInstance().getState(4));
        assertEquals(9, BackupScheduler.getInstance().getLastEvent(4).code);
        assertEquals(backup.getString(R.string.auto_backup_sdcard_removed), status.getText().toString());
        assertFalse(new File(home, "backup/Notes").exists());
    }

    @Test
    public void withNoSavedServerTheAccountIsAddedThroughTheServerTypesAndAWrongPasswordKeepsTheForm() throws Exception {
        AppSettings.getInstance().removeServer(account);
        AutoBackupActivity backup = openFromSettings();
        backup.findViewById(R.id.id_7f090048).performClick();
        latestDialog().findViewById(R.id.remote_type_ftp_client).performClick();
        Dialog form = latestDialog();
        ((EditText) form.findViewById(R.id.host_edittext)).setText(account.substring(account.indexOf('@') + 1, account.length() - 1));
        ((EditText) form.findViewById(R.id.username_edittext)).setText("alice");
        ((EditText) form.findViewById(R.id.password_edittext)).setText("wrong");
        button(form, DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> backup.getString(R.string.connect_failed_login).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(backup.getString(R.string.connect_failed_login), ShadowToast.getTextOfLatestToast());
        assertTrue(form.isShowing());

        ((EditText) form.findViewById(R.id.password_edittext)).setText("secret");
        button(form, DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> AppSettings.getInstance().getBackupAccountPath() != null);
        assertEquals(account, AppSettings.getInstance().getBackupAccountPath());
        assertEquals(backup.getString(R.string.toast_choose_backup_file), ShadowToast.getTextOfLatestToast());
        assertEquals(backup.getString(R.string.auto_backup_switch_account),
                ((TextView) backup.findViewById(R.id.id_7f090042)).getText().toString());
    }

    @Test
    public void theCloudDriveAccountIsSignedInOnItsOwnPage() throws Exception {
        AppSettings.getInstance().removeServer(account);
        OneDriveService drive = new OneDriveService(tmp.newFolder("drive"));
        drive.start();
        try {
            AutoBackupActivity backup = openFromSettings();
            backup.findViewById(R.id.id_7f090048).performClick();
            latestDialog().findViewById(R.id.remote_type_sftp).performClick();
            Intent signIn = shadowOf(backup).getNextStartedActivityForResult().intent;
            CreateOAuthNetDisk page = CreateOAuthNetDiskTest.signIn(drive, signIn);
            shadowOf(backup).receiveResult(signIn, shadowOf(page).getResultCode(), shadowOf(page).getResultIntent());
            waitFor(() -> AppSettings.getInstance().getBackupAccountPath() != null);
            assertTrue(AppSettings.getInstance().getBackupAccountPath(),
                    AppSettings.getInstance().getBackupAccountPath().startsWith("onedrive://"));
        } finally {
            drive.stop();
        }
    }

    /**
     * The PCS option signs the cloud drive's account in on its page (the stand-in service on
     * loopback); the account is kept as the backup account and a network location, and its files are
     * listed, read and written through the file-system layer.
     */
    @Test
    public void thePcsAccountIsSignedInOnItsPageAndItsFilesAreReached() throws Exception {
        AppSettings.getInstance().removeServer(account);
        File drive = tmp.newFolder("pcs");
        Files.write(new File(drive, "a.txt").toPath(), "alpha".getBytes());
        PcsService service = new PcsService(drive);
        service.start();
        try {
            AppSettings.getInstance().putString("service_url_pcs", service.getUrl());
            AutoBackupActivity backup = openFromSettings();
            backup.findViewById(R.id.id_7f090048).performClick();
            latestDialog().findViewById(R.id.remote_type_google_drive).performClick();
            Intent signIn = shadowOf(backup).getNextStartedActivityForResult().intent;
            CreateOAuthNetDisk page = Robolectric.buildActivity(CreateOAuthNetDisk.class, signIn).setup().get();
            WebView web = page.findViewById(R.id.webview);
            waitFor(() -> shadowOf(web).getLastLoadedUrl() != null);
            CreateOAuthNetDiskTest.followSignIn(page);
            shadowOf(backup).receiveResult(signIn, shadowOf(page).getResultCode(), shadowOf(page).getResultIntent());
            idle();
            // a code the service never handed out signs nobody in
            assertNull(ConfigUtil.exchangeAuthCode("pcs", "never-handed-out"));
            assertEquals("pcs://local:fake@/", AppSettings.getInstance().getBackupAccountPath());
            assertEquals(Collections.singletonList("pcs://local:fake@/"), AppSettings.getInstance().getServers());

            FileSystemManager fs = FileSystemManager.getInstance();
            assertEquals("a.txt", fs.listFiles("pcs://local:fake@/").get(0).getName());
            try (InputStream in = fs.getInputStream("pcs://local:fake@/a.txt")) {
                assertArrayEquals("alpha".getBytes(), in.readAllBytes());
            }
            try (OutputStream out = fs.getOutputStream("pcs://local:fake@/b.txt")) {
                out.write("beta".getBytes());
            }
            assertArrayEquals("beta".getBytes(), Files.readAllBytes(new File(drive, "b.txt").toPath()));
            // a token the service never issued is refused
            AppSettings.getInstance().putString("cloud_local_account_token", "never-issued");
            assertThrows(FileSystemException.class, () -> fs.listFiles("pcs://local:fake@/", true));
        } finally {
            service.stop();
        }
    }

    @Test
    public void anIntervalPickedIsStoredOnlyOnConfirm() throws Exception {
        AutoBackupActivity backup = openFromSettings();
        backup.findViewById(R.id.id_7f090cbe).performClick();
        idle();
        pickInterval(backup, 3, DialogInterface.BUTTON_NEGATIVE);
        assertEquals(0, FeatureSettings.getInstance().getBackupIntervalIndex());
        pickInterval(backup, 3, DialogInterface.BUTTON_POSITIVE);
        assertEquals(3, FeatureSettings.getInstance().getBackupIntervalIndex());
        assertEquals(6 * 60 * 60 * 1000L, FeatureSettings.getInstance().getLong("backup_interval", 0));
        assertEquals(backup.getResources().getStringArray(R.array.backup_intervals)[3],
                ((TextView) backup.findViewById(R.id.id_7f090c8b)).getText().toString());
    }

    @Test
    public void thePictureChooserShowsItsFoldersPicturesPickedAndMakesThePickedPicturesFoldersThePictureBackups() throws Exception {
        File camera = tmp.newFolder("Camera");
        File shots = tmp.newFolder("Shots");
        Files.write(new File(camera, "a.jpg").toPath(), new byte[]{1});
        Files.write(new File(shots, "s.jpg").toPath(), new byte[]{2});
        FileSystemManagerTest.Media.files = new String[]{new File(camera, "a.jpg").getPath(), new File(shots, "s.jpg").getPath()};
        Robolectric.setupContentProvider(FileSystemManagerTest.Media.class, MediaStore.AUTHORITY);
        BackupItem known = new BackupItem();
        known.type = 1;
        known.path = camera.getPath();
        BackupManager.getInstance(RuntimeEnvironment.getApplication()).addBackupItems(Collections.singletonList(known));

        // the picture page asks for mode 3
        AutoBackupFolderChooseActivity chooser = Robolectric.buildActivity(AutoBackupFolderChooseActivity.class,
                new Intent().putExtra("CHOOSE_MODE", 3)).setup().get();
        Field field = AutoBackupFolderChooseActivity.class.getDeclaredField("gridView");
        field.setAccessible(true);
        FileGridViewWrapper grid = (FileGridViewWrapper) field.get(chooser);
        waitFor(() -> !grid.isLoading() && grid.getFileCount() == 2);
        assertTrue(grid.isSelected(position(grid, "a.jpg")));
        assertFalse(grid.isSelected(position(grid, "s.jpg")));

        grid.toggleSelection(position(grid, "s.jpg"));
        grid.getTitleView().performClick();
        assertEquals(2, shadowOf(chooser).getResultIntent().getIntExtra("extra_folder_count", 0));
        assertTrue(chooser.isFinishing());
        java.util.Set<String> folders = new java.util.HashSet<>();
        for (BackupItem item : BackupManager.getInstance(chooser).getBackupItems(1)) {
            folders.add(item.path);
        }
        assertEquals(new java.util.HashSet<>(java.util.Arrays.asList(camera.getPath(), shots.getPath())), folders);
    }

    /** The interval row, the interval at index, then the dialog's button. */
    private static void pickInterval(Activity backup, int index, int button) {
        backup.findViewById(R.id.id_7f0909cb).performClick();
        Dialog intervals = latestDialog();
        ESRingtoneChooserActivityTest.listView(intervals.getWindow().getDecorView()).performItemClick(null, index, index);
        button(intervals, button).performClick();
        idle();
    }

    private static int position(FileGridViewWrapper grid, String name) {
        for (int i = 0; i < grid.getFileCount(); i++) {
            FileObject item = grid.getItem(i);
            if (name.equals(item.getName())) {
                return i;
            }
        }
        return -1;
    }
}
