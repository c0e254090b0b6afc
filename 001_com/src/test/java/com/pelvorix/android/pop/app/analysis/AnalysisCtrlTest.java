package com.pelvorix.android.pop.app.analysis;

import static com.pelvorix.android.view.ArchiveFileGridViewWrapperTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Environment;

import com.pelvorix.android.pop.FexApplication;
import com.pelvorix.fs.FileObject;

import app.core.AnalysisEvents;
import app.core.CategorizedSummary;
import app.core.DupFileInfo;
import app.core.DupGroupResult;
import app.core.FileEntity;
import app.core.ScanEngine;
import app.core.ScanResultStore;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The storage analysis of a storage root: duplicates, redundant, large and new files, and deleting them. */
@RunWith(RobolectricTestRunner.class)
@Config(application = FexApplication.class)
public class AnalysisCtrlTest {
    private static final long DAY = 24 * 3600 * 1000L;
    private String root;

    @Before
    public void setUp() {
        root = Environment.getExternalStorageDirectory().getAbsolutePath();
    }

    @After
    public void tearDown() {
        AnalysisCtrl.getInstance().cancel();
    }

    private File write(String path, String text) throws IOException {
        File file = new File(root, path);
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(text.getBytes("UTF-8"));
        }
        return file;
    }

    private File sized(String path, long size) throws IOException {
        File file = new File(root, path);
        file.getParentFile().mkdirs();
        try (RandomAccessFile out = new RandomAccessFile(file, "rw")) {
            out.setLength(size);
        }
        return file;
    }

    private void analyse() throws InterruptedException {
        AnalysisCtrl ctrl = AnalysisCtrl.getInstance();
        ctrl.startAnalysis(root, null, null, null);
        for (int i = 0; i < 1200 && ctrl.isScanning(); i++) {
            Thread.sleep(50);
        }
        assertTrue(ctrl.isScanFinished());
    }

    private static List<String> names(List<FileObject> files) {
        List<String> names = new ArrayList<>();
        for (FileObject file : files) {
            names.add(file.getName());
        }
        Collections.sort(names);
        return names;
    }

    @Test
    public void duplicatesAreFilesOfEqualContentAndDeletingOneEndsTheGroup() throws Exception {
        write("Docs/a.txt", "same content");
        File copy = write("Backup/a copy.txt", "same content");
        write("Docs/b.txt", "same contenT");
        write("Docs/c.txt", "other");
        sized("Docs/empty1.txt", 0);
        sized("Docs/empty2.txt", 0);
        analyse();

        DupFileInfo duplicates = (DupFileInfo) AnalysisCtrl.getAnalysisResult(root, "duplicate", null);
        assertEquals(1, duplicates.getGroups().size());
        assertEquals(List.of("a copy.txt", "a.txt"), names(duplicates.getGroups().get(0)));
        assertEquals(24, duplicates.getTotalSize());

        final int[] changed = new int[1];
        ScanResultStore.getInstance().addListener(new AnalysisEvents.Listener() {
            public void onAnalysisChanged() {
                changed[0]++;
            }

            public void onEntitySetChanged(Set<FileEntity> set) {
            }

            public void onEntityListChanged(List<FileEntity> list) {
            }
        });
        ScanEngine.getInstance().deleteFiles(List.of(duplicates.getGroups().get(0).get(0)), null);
        waitFor(() -> changed[0] != 0);
        assertEquals(1, changed[0]);
        assertTrue(new File(root, "Docs/a.txt").exists() != copy.exists());
        assertEquals(0, ((DupFileInfo) AnalysisCtrl.getAnalysisResult(root, "duplicate", null)).getGroups().size());
    }

    @Test
    public void largeFilesStartAtTenMegabytesAndNewFilesAreAWeekOld() throws Exception {
        sized("Movies/big.mp4", 10L * 1024 * 1024);
        sized("Movies/almost.mp4", 10L * 1024 * 1024 - 1);
        File old = write("Docs/old.txt", "old");
        assertTrue(old.setLastModified(System.currentTimeMillis() - 8 * DAY));
        File recent = write("Docs/recent.txt", "recent");
        assertTrue(recent.setLastModified(System.currentTimeMillis() - 6 * DAY));
        analyse();

        DupGroupResult large = AnalysisCtrl.getAnalysisResult(root, "largefile", null);
        assertEquals(List.of("big.mp4"), names(large.getFiles()));
        assertEquals(10L * 1024 * 1024, large.getTotalSize());
        DupGroupResult fresh = AnalysisCtrl.getAnalysisResult(root, "newcreate", null);
        assertEquals(List.of("almost.mp4", "big.mp4", "recent.txt"), names(fresh.getFiles()));
    }

    @Test
    public void redundantFilesAreEmptyFilesTempFilesLogsAndEmptyFolders() throws Exception {
        sized("Docs/empty.txt", 0);
        write("Docs/session.tmp", "12345");
        write("Logs/app.log", "123");
        write("Docs/kept.txt", "kept");
        new File(root, "Nothing/Inside").mkdirs();
        analyse();

        CategorizedSummary redundant = (CategorizedSummary) AnalysisCtrl.getAnalysisResult(root, "redundancy", null);
        assertEquals(List.of("empty.txt"), names(redundant.getGroupMap().get("emptyfile://")));
        assertEquals(List.of("session.tmp"), names(redundant.getGroupMap().get("tmp://")));
        assertEquals(List.of("app.log"), names(redundant.getGroupMap().get("log://")));
        assertEquals(List.of("Inside"), names(redundant.getGroupMap().get("emptyfolder://")));
        assertEquals(3, redundant.getFileCount());
        assertEquals(8, redundant.getTotalSize());
    }

    @Test
    public void withoutAnAnalysisOrForAnUnknownKindThereIsNoResult() throws Exception {
        assertNull(AnalysisCtrl.getAnalysisResult(root, "duplicate", null));
        write("Docs/a.txt", "a");
        analyse();
        assertNull(AnalysisCtrl.getAnalysisResult(root, "no-such-kind", null));
    }

    @Test
    public void theAppCatalogueHoldsTheFilesInAnAppsFolders() throws Exception {
        PackageInfo app = new PackageInfo();
        app.packageName = "com.example.notes";
        app.applicationInfo = new ApplicationInfo();
        app.applicationInfo.packageName = app.packageName;
        app.applicationInfo.sourceDir = "/data/app/notes.apk";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(app);
        write("Android/data/com.example.notes/files/note1.txt", "first note");
        write("Docs/elsewhere.txt", "not the app's");
        analyse();

        DupGroupResult catalogue = AnalysisCtrl.getAnalysisResult(root, "appcatalog", null);
        assertEquals(List.of("note1.txt"), names(AnalysisCtrl.getResultFiles("appcatalog", catalogue, "com.example.notes")));
        assertEquals(0, AnalysisCtrl.getResultFiles("appcatalog", catalogue, "com.example.other").size());
    }
}
