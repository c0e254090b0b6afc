package app.core;

import static com.pelvorix.old.fs.impl.sftp.SftpFileSystemTest.names;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.pelvorix.fs.FileSystemException;
import com.pelvorix.fs.FileSystemManager;

import net.sf.webdav.WebdavServlet;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.eclipse.jetty.servlet.ServletHolder;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

/**
 * A webdav:// server (the webdav-servlet on Jetty, loopback) through FileSystemManager: list,
 * stat, write, read, rename and delete; a missing file and a stopped server fail.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = com.pelvorix.android.pop.FexApplication.class)
public class WebDavClientTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private Server jetty;
    private File root;
    private int port;

    @Before
    public void startWebDav() throws Exception {
        root = tmp.newFolder("dav");
        Files.write(new File(root, "notes.txt").toPath(), "first".getBytes(StandardCharsets.UTF_8));
        new File(root, "docs").mkdir();
        jetty = new Server();
        ServerConnector connector = new ServerConnector(jetty);
        connector.setHost("127.0.0.1");
        jetty.addConnector(connector);
        ServletContextHandler context = new ServletContextHandler();
        ServletHolder dav = new ServletHolder(new WebdavServlet());
        dav.setInitParameter("rootpath", root.getPath());
        context.addServlet(dav, "/*");
        jetty.setHandler(context);
        jetty.start();
        port = connector.getLocalPort();
    }

    @After
    public void stopWebDav() throws Exception {
        jetty.stop();
    }

    @Test
    public void listsReadsWritesRenamesAndDeletes() throws Exception {
        String base = "webdav://bob:pw@127.0.0.1:" + port + "/";
        FileSystemManager fs = FileSystemManager.getInstance();
        assertEquals(0, PathUtils.testConnection(base));
        assertEquals(List.of("docs/", "notes.txt"), names(fs.listFiles(base)));
        assertTrue(fs.getFileObject(base + "docs").isDirectory());

        try (OutputStream out = fs.getOutputStream(base + "docs/plan a.txt")) {
            out.write("second".getBytes(StandardCharsets.UTF_8));
        }
        assertTrue(fs.rename(base + "docs/plan a.txt", base + "docs/final.txt"));
        try (InputStream in = fs.getInputStream(base + "docs/final.txt")) {
            assertEquals("second", new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
        assertEquals(6, fs.getFileObject(base + "docs/final.txt").length());
        assertTrue(fs.delete(base + "docs"));
        assertFalse(new File(root, "docs").exists());
        assertEquals(List.of("notes.txt"), names(fs.listFiles(base)));
    }

    @Test
    public void missingFileAndStoppedServerFail() throws Exception {
        String base = "webdav://bob:pw@127.0.0.1:" + port + "/";
        try {
            FileSystemManager.getInstance().delete(base + "gone.txt");
            fail("deleted a file the server doesn't have");
        } catch (FileSystemException expected) {
        }
        jetty.stop();
        assertEquals(-1, PathUtils.testConnection(base));
    }
}
