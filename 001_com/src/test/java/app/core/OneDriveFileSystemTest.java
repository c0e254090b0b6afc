package app.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.pelvorix.android.pop.view.FileExplorerActivity;
import com.pelvorix.android.ui.view.CreateOAuthNetDiskTest;
import com.pelvorix.android.util.PathUtils2;
import com.pelvorix.android.view.ArchiveFileGridViewWrapperTest;
import com.pelvorix.fs.FileSystemException;
import com.pelvorix.fs.FileSystemManager;
import com.pelvorix.old.fs.impl.sftp.SftpFileSystemTest;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

/**
 * A OneDrive account signed in on CreateOAuthNetDisk is a network location whose files
 * FileSystemManager lists, reads and writes through OneDriveFileSystem, and shares as a link until
 * the share is taken back; the drive is the local Graph stand-in over a temp folder. An expired
 * token is renewed with the refresh token, a revoked sign-in and a file gone from the drive fail.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = com.pelvorix.android.pop.FexApplication.class)
public class OneDriveFileSystemTest {
    private File drive;
    private OneDriveService service;

    @Before
    public void startDrive() throws Exception {
        drive = Files.createTempDirectory("drive").toFile();
        new File(drive, "Docs").mkdir();
        Files.write(new File(drive, "Docs/notes.txt").toPath(), "hello".getBytes(StandardCharsets.UTF_8));
        Files.write(new File(drive, "photo.jpg").toPath(), new byte[]{(byte) 0xff, (byte) 0xd8, 1, 2});
        service = new OneDriveService(drive);
        service.start();
    }

    @After
    public void stopDrive() {
        service.stop();
    }

    private static List<String> names(String folder) throws Exception {
        return SftpFileSystemTest.names(FileSystemManager.getInstance().listFiles(folder));
    }

    private static String read(String path) throws Exception {
        try (InputStream in = FileSystemManager.getInstance().getInputStream(path)) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    @Test
    public void theSignedInDriveListsReadsWritesAndShares() throws Exception {
        String root = CreateOAuthNetDiskTest.signIn(service);
        FileExplorerActivity explorer = Robolectric.buildActivity(FileExplorerActivity.class).setup().get();
        explorer.openPath(root);
        assertEquals(List.of("Docs", "photo.jpg"), ArchiveFileGridViewWrapperTest.names(explorer, List.of("Docs", "photo.jpg")));
        explorer.openPath(root + "Docs");
        assertEquals(List.of("notes.txt"), ArchiveFileGridViewWrapperTest.names(explorer, List.of("notes.txt")));
        assertEquals("hello", read(root + "Docs/notes.txt"));

        try (OutputStream out = FileSystemManager.getInstance().getOutputStream(root + "Docs/report 1.txt")) {
            out.write("uploaded".getBytes(StandardCharsets.UTF_8));
        }
        assertEquals("uploaded", new String(Files.readAllBytes(new File(drive, "Docs/report 1.txt").toPath()), StandardCharsets.UTF_8));
        assertEquals(List.of("notes.txt", "report 1.txt"), names(root + "Docs"));

        String link = ConfigUtil.getShareLink(root + "Docs/notes.txt");
        assertTrue(ConfigUtil.isCloudPath(root + "Docs/notes.txt"));
        try (InputStream in = new URL(link).openStream()) {
            assertEquals("hello", new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
        assertTrue(FileSystemManager.getNetDisk(root).getNetFileSystem().removeShare(PathUtils2.getUserName(root),
                PathUtils2.getPassword(root), "/Docs/notes.txt", null));
        try (InputStream in = new URL(link).openStream()) {
            fail("the link still opens after its share was removed");
        } catch (FileNotFoundException expected) {
        }
    }

    @Test
    public void anExpiredTokenIsRenewedAndARevokedSignInFails() throws Exception {
        String root = CreateOAuthNetDiskTest.signIn(service);
        service.expireTokens();
        assertEquals(List.of("Docs/", "photo.jpg"), names(root));

        service.expireTokens();
        service.revokeSignIn();
        try {
            names(root);
            fail("listed with a revoked sign-in");
        } catch (FileSystemException e) {
            assertTrue(e.getMessage(), e.getMessage().contains("Cannot list"));
        }
    }

    @Test
    public void aFileGoneFromTheDriveCannotBeRead() throws Exception {
        String root = CreateOAuthNetDiskTest.signIn(service);
        assertEquals(List.of("Docs/", "photo.jpg"), names(root));
        assertEquals(List.of("notes.txt"), names(root + "Docs"));
        assertTrue(new File(drive, "Docs/notes.txt").delete());
        try {
            read(root + "Docs/notes.txt");
            fail("read a file the drive no longer has");
        } catch (FileSystemException e) {
            assertTrue(e.getMessage(), e.getMessage().contains("Cannot read"));
        }
    }
}
