package com.pelvorix.old.fs.impl.sftp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.pelvorix.fs.FileObject;
import com.pelvorix.fs.FileSystemManager;

import org.apache.sshd.server.SshServer;
import org.apache.sshd.common.file.virtualfs.VirtualFileSystemFactory;
import org.apache.sshd.server.keyprovider.SimpleGeneratorHostKeyProvider;
import org.apache.sshd.sftp.server.SftpSubsystemFactory;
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
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import app.core.PathUtils;

/**
 * An sftp:// server (Apache SSHD on loopback) through FileSystemManager: list, stat, write,
 * read, rename and delete; the connection test tells a wrong password, or a host key other than
 * the one the server first showed, from an unreachable host.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = com.pelvorix.android.pop.FexApplication.class)
public class SftpFileSystemTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private SshServer sshd;
    private File home;

    @Before
    public void startSftp() throws Exception {
        home = tmp.newFolder("home");
        Files.write(new File(home, "notes.txt").toPath(), "first".getBytes(StandardCharsets.UTF_8));
        new File(home, "docs").mkdir();
        sshd = SshServer.setUpDefaultServer();
        sshd.setHost("127.0.0.1");
        sshd.setPort(0);
        sshd.setKeyPairProvider(new SimpleGeneratorHostKeyProvider(tmp.getRoot().toPath().resolve("host.key")));
        sshd.setPasswordAuthenticator((user, password, session) -> "bob".equals(user) && "pw".equals(password));
        sshd.setSubsystemFactories(Collections.singletonList(new SftpSubsystemFactory()));
        sshd.setFileSystemFactory(new VirtualFileSystemFactory(home.toPath()));
        sshd.start();
    }

    @After
    public void stopSftp() throws Exception {
        sshd.stop(true);
    }

    public static List<String> names(List<FileObject> files) {
        List<String> names = new ArrayList<>();
        for (FileObject f : files) {
            names.add(f.getName() + (f.isDirectory() ? "/" : ""));
        }
        Collections.sort(names);
        return names;
    }

    @Test
    public void listsReadsWritesRenamesAndDeletes() throws Exception {
        String root = "sftp://bob:pw@127.0.0.1:" + sshd.getPort() + "/";
        FileSystemManager fs = FileSystemManager.getInstance();
        assertEquals(0, PathUtils.testConnection(root));
        assertEquals(List.of("docs/", "notes.txt"), names(fs.listFiles(root)));

        try (OutputStream out = fs.getOutputStream(root + "docs/plan.txt")) {
            out.write("second".getBytes(StandardCharsets.UTF_8));
        }
        assertTrue(fs.rename(root + "docs/plan.txt", root + "docs/final.txt"));
        try (InputStream in = fs.getInputStream(root + "docs/final.txt")) {
            assertEquals("second", new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
        assertEquals(6, fs.getFileObject(root + "docs/final.txt").length());
        assertTrue(fs.delete(root + "docs"));
        assertFalse(new File(home, "docs").exists());
        assertEquals(List.of("notes.txt"), names(fs.listFiles(root)));
    }

    @Test
    public void aLinkToAFolderIsDeletedAsALink() throws Exception {
        File kept = new File(home, "kept");
        kept.mkdir();
        Files.write(new File(kept, "a.txt").toPath(), "x".getBytes(StandardCharsets.UTF_8));
        Files.createSymbolicLink(new File(home, "docs/kept").toPath(), kept.toPath());
        assertTrue(FileSystemManager.getInstance().delete("sftp://bob:pw@127.0.0.1:" + sshd.getPort() + "/docs"));
        assertTrue(new File(kept, "a.txt").exists());
    }

    @Test
    public void wrongPasswordOrAnotherHostKeyIsNotAnUnreachableHost() throws Exception {
        assertEquals(-2, PathUtils.testConnection("sftp://bob:nope@127.0.0.1:" + sshd.getPort() + "/"));
        sshd.setKeyPairProvider(new SimpleGeneratorHostKeyProvider(tmp.getRoot().toPath().resolve("other.key")));
        assertEquals(-2, PathUtils.testConnection("sftp://bob:pw@127.0.0.1:" + sshd.getPort() + "/"));
        int port = sshd.getPort();
        sshd.stop(true);
        assertEquals(-1, PathUtils.testConnection("sftp://bob:pw@127.0.0.1:" + port + "/"));
    }
}
