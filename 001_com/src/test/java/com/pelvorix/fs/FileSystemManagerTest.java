package com.pelvorix.fs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.MediaStore;

import app.core.ApkFileEntry;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.List;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;

/** List, stat, read, write, create, rename and delete through FileSystemManager. */
@RunWith(RobolectricTestRunner.class)
@Config(application = com.pelvorix.android.pop.FexApplication.class)
public class FileSystemManagerTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private FileSystemManager fs;
    private String root;

    @Before
    public void setUp() {
        fs = FileSystemManager.getInstance();
        root = tmp.getRoot().getAbsolutePath();
    }

    @Test
    public void createWriteStatReadListRenameDelete() throws Exception {
        assertTrue(fs.create(root + "/docs", true));
        assertTrue(fs.create(root + "/docs/a.txt", false));
        try (OutputStream out = fs.getOutputStream(root + "/docs/a.txt")) {
            out.write("hello".getBytes(StandardCharsets.UTF_8));
        }

        FileInfo info = fs.getFileInfo(root + "/docs/a.txt");
        assertEquals(5, info.size);
        assertFalse(info.isDirectory);
        assertEquals(1, fs.getFileInfo(root + "/docs").fileCount);

        try (InputStream in = fs.getInputStream("file://" + root + "/docs/a.txt")) {
            assertEquals("hello", new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }

        List<FileObject> list = fs.listFiles(fs.getFileObject(root), true, FileObjectFilter.ACCEPT_ALL);
        assertEquals(1, list.size());
        assertEquals("docs", list.get(0).getName());
        assertTrue(list.get(0).getFileType().isDirectory());

        assertTrue(fs.rename(root + "/docs/a.txt", root + "/docs/b.txt"));
        assertTrue(fs.exists(root + "/docs/b.txt"));
        assertFalse(fs.exists(root + "/docs/a.txt"));

        assertTrue(fs.delete(root + "/docs"));
        assertFalse(new File(root, "docs").exists());
    }

    @Test
    public void failuresAreReported() throws Exception {
        tmp.newFile("x");
        tmp.newFile("y");
        assertFalse("create over an existing file", fs.create(root + "/x", false));
        assertFalse("rename onto an existing file", fs.rename(root + "/x", root + "/y"));
        assertNull(fs.getFileInfo(root + "/missing"));
        assertNull(fs.getFileObject(root + "/missing"));
        expectFailure(() -> fs.listFiles(root + "/missing"));
        expectFailure(() -> fs.delete(root + "/missing"));
        expectFailure(() -> fs.getInputStream(root + "/missing"));
        expectFailure(() -> fs.listFiles("smb://host/share/"));
    }

    private interface Call {
        void run() throws Exception;
    }

    private static void expectFailure(Call call) throws Exception {
        try {
            call.run();
            fail("no FileSystemException");
        } catch (FileSystemException expected) {
        }
    }

    /** The device's media store: every file it was told of, whatever the table asked. */
    public static class Media extends ContentProvider {
        public static String[] files = {};

        public boolean onCreate() {
            return true;
        }

        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor c = new MatrixCursor(new String[]{MediaStore.MediaColumns.DATA});
            for (String f : files) {
                c.addRow(new Object[]{f});
            }
            return c;
        }

        public String getType(Uri uri) {
            return null;
        }

        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        public int delete(Uri uri, String s, String[] a) {
            return 0;
        }

        public int update(Uri uri, ContentValues v, String s, String[] a) {
            return 0;
        }
    }

    @Test
    public void categoriesListMediaStoreFilesAndInstalledApps() throws Exception {
        for (String name : new String[]{"a.pdf", "b.apk", "c.txt", "gone.pdf"}) {
            new File(root, name).createNewFile();
        }
        new File(root, "gone.pdf").delete();
        Media.files = new String[]{root + "/a.pdf", root + "/b.apk", root + "/c.txt", root + "/gone.pdf"};
        Robolectric.setupContentProvider(Media.class, MediaStore.AUTHORITY);

        List<FileObject> books = fs.listFiles("book://");
        assertEquals(2, books.size());
        assertEquals("a.pdf", books.get(0).getName());
        assertEquals("c.txt", books.get(1).getName());
        assertEquals("b.apk", fs.listFiles("apk://").get(0).getName());

        PackageInfo app = new PackageInfo();
        app.packageName = "org.example.notes";
        app.applicationInfo = new ApplicationInfo();
        app.applicationInfo.packageName = app.packageName;
        app.applicationInfo.sourceDir = root + "/b.apk";
        app.applicationInfo.nonLocalizedLabel = "Notes";
        Shadows.shadowOf(org.robolectric.RuntimeEnvironment.getApplication().getPackageManager()).installPackage(app);
        boolean found = false;
        for (FileObject f : fs.listFiles("app://")) {
            found |= "org.example.notes".equals(((ApkFileEntry) f).getPackageName()) && "Notes".equals(f.getName());
        }
        assertTrue(found);
        for (FileObject f : fs.listFiles("app://system")) {
            assertFalse("Notes".equals(f.getName()));
        }
    }
}
