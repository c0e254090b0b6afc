package app.core;

import static com.pelvorix.android.view.ArchiveFileGridViewWrapperTest.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import com.pelvorix.android.pop.AppSettings;
import com.pelvorix.android.pop.FeatureSettings;
import com.pelvorix.android.pop.FexApplication;
import com.pelvorix.android.view.NetworkGridViewWrapperTest;
import com.pelvorix.fs.FileSystemManager;

import org.apache.ftpserver.FtpServer;
import org.apache.ftpserver.ftplet.Authority;
import org.apache.ftpserver.impl.DefaultFtpServer;
import org.apache.ftpserver.usermanager.impl.WritePermission;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Collections;
import java.util.List;

/**
 * The folder backup (type 4) copies a folder of the storage to an FTP server on loopback
 * through BackupScheduler and FileOperationTask, skips files whose transfer record is newer, and
 * NetworkStateReceiver starts a backup that stopped without a network again once it is back.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = FexApplication.class)
public class BackupSchedulerTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private FtpServer server;
    private File home;
    private File source;

    /** An FTP server on loopback (alice, secret) whose home holds the folder "backup". */
    private String startFtp(boolean writable) throws Exception {
        home = tmp.newFolder();
        new File(home, "backup").mkdir();
        server = NetworkGridViewWrapperTest.startFtpServer(home, writable
                ? Collections.<Authority>singletonList(new WritePermission()) : Collections.<Authority>emptyList());
        return "ftp://alice:secret@127.0.0.1:" + ((DefaultFtpServer) server).getListener("default").getPort() + "/";
    }

    /**
     * Each test starts with a new application: the scheduler and the backup lists start empty, and
     * the phone is on Wi-Fi (Robolectric's network is mobile data, over which backups do not go).
     */
    @Before
    public void forgetBackups() throws Exception {
        for (Class<?> type : new Class<?>[]{BackupScheduler.class, BackupManager.class}) {
            java.lang.reflect.Field instance = type.getDeclaredField("instance");
            instance.setAccessible(true);
            instance.set(null, null);
        }
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
    }

    @After
    public void stopFtp() {
        server.stop();
    }

    /** A folder "Notes" on the storage with two files, set up as the folder backup to the server's "backup". */
    private void setUpBackup(String account) throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        source = emptyNotes();
        Files.write(new File(source, "a.txt").toPath(), "alpha".getBytes());
        Files.write(new File(source, "b.txt").toPath(), "beta".getBytes());
        new File(source, "a.txt").setLastModified(System.currentTimeMillis() - 60000);
        new File(source, "b.txt").setLastModified(System.currentTimeMillis() - 60000);
        useAccount(account);
        BackupItem item = new BackupItem();
        item.type = 4;
        item.path = source.getPath();
        BackupManager.getInstance(app).addBackupItems(Collections.singletonList(item));
        FeatureSettings.getInstance().setFileBackupEnabled(true);
    }

    /**
     * An empty folder "Notes" on the storage: FileOperationTask keeps the storage root it saw first
     * (each test gets a new one), so what an earlier test left there goes first.
     */
    public static File emptyNotes() throws Exception {
        java.lang.reflect.Field root = FileOperationTask.class.getDeclaredField("externalRootPath");
        root.setAccessible(true);
        File notes = new File((String) root.get(null), "Notes");
        com.pelvorix.fs.util.FileUtils.deleteRecursively(notes);
        notes.mkdirs();
        return notes;
    }

    /** The server as the backup account, its folder "backup" picked as the target. */
    private static void useAccount(String account) throws Exception {
        AppSettings.getInstance().setBackupAccount(FileSystemManager.getInstance().getFileObject(account));
        BackupPathInfo path = new BackupPathInfo();
        path.accountPath = account;
        path.folderPath = account + "backup";
        BackupManager.getInstance(RuntimeEnvironment.getApplication()).addBackupPath(path);
    }

    private static int runBackup() throws Exception {
        BackupScheduler.getInstance().startBackup(4);
        waitFor(() -> BackupScheduler.getInstance().getState(4) != 12);
        return BackupScheduler.getInstance().getState(4);
    }

    @Test
    public void copiesTheFolderAndSkipsWhatItCopiedBefore() throws Exception {
        setUpBackup(startFtp(true));
        // a folder below the backed-up folder goes with what it holds
        new File(source, "2025").mkdir();
        Files.write(new File(source, "2025/januar.txt").toPath(), "januar".getBytes());
        assertEquals(13, runBackup());
        // the run's size scan (a folder backup's) takes in the file below too: alpha, beta and januar
        CopySubTask scan = new CopySubTask(FileSystemManager.getInstance(), Collections.singletonList(
                new ArchiveEntry(FileSystemManager.getInstance().getFileObject(source.getPath()), "", 0L)), true, 4);
        scan.run(false);
        assertEquals(15, scan.getTotals().totalLength);
        File copied = new File(home, "backup/Notes");
        assertArrayEquals("alpha".getBytes(), Files.readAllBytes(new File(copied, "a.txt").toPath()));
        assertArrayEquals("beta".getBytes(), Files.readAllBytes(new File(copied, "b.txt").toPath()));
        assertArrayEquals("januar".getBytes(), Files.readAllBytes(new File(copied, "2025/januar.txt").toPath()));

        // a second run copies only the file changed since its transfer record
        new File(copied, "a.txt").delete();
        new File(copied, "b.txt").delete();
        new File(copied, "2025/januar.txt").delete();
        Files.write(new File(source, "b.txt").toPath(), "beta 2".getBytes());
        new File(source, "b.txt").setLastModified(System.currentTimeMillis() + 60000);
        assertEquals(13, runBackup());
        assertFalse(new File(copied, "a.txt").exists());
        assertFalse(new File(copied, "2025/januar.txt").exists());
        assertArrayEquals("beta 2".getBytes(), Files.readAllBytes(new File(copied, "b.txt").toPath()));
    }

    @Test
    public void stopsWhenEveryFolderToBackUpIsGone() throws Exception {
        setUpBackup(startFtp(true));
        new File(source, "a.txt").delete();
        new File(source, "b.txt").delete();
        source.delete();
        assertEquals(14, runBackup());
        assertEquals(17, BackupScheduler.getInstance().getLastEvent(4).code);
        assertFalse(new File(home, "backup/Notes").exists());
    }

    @Test
    public void failsWithoutNetworkAndResumesWhenItIsBack() throws Exception {
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo down = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED);
        shadowOf(connectivity).setActiveNetworkInfo(down);
        // the server refuses the upload, and without Wi-Fi the run stops on "no network" (9)
        setUpBackup(startFtp(false));
        assertEquals(14, runBackup());
        assertEquals(9, BackupScheduler.getInstance().getLastEvent(4).code);

        server.stop();
        useAccount(startFtp(true));
        // the folder backup (type 4) is switched on, and that is all its restart asks for
        NetworkInfo up = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
        shadowOf(connectivity).setActiveNetworkInfo(up);
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION)
                .putExtra(ConnectivityManager.EXTRA_NETWORK_INFO, up));
        // the receiver waits 200 ms before it restores sessions
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        waitFor(() -> BackupScheduler.getInstance().getState(4) == 13);
        assertEquals(13, BackupScheduler.getInstance().getState(4));
        assertArrayEquals("alpha".getBytes(), Files.readAllBytes(new File(home, "backup/Notes/a.txt").toPath()));
    }
}
