package com.pelvorix.android.scanner.service;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** The file monitor's watch tree: a folder no longer watched stops reporting, its subfolders too. */
@RunWith(RobolectricTestRunner.class)
public class RecursiveWatcherTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void anUnwatchedFolderAndItsSubfoldersReportNothing() throws Exception {
        File sub = new File(tmp.getRoot(), "a/b");
        sub.mkdirs();
        List<String> paths = new CopyOnWriteArrayList<>();
        RecursiveWatcher watcher = new RecursiveWatcher(new ScanListener() {
            @Override
            public void onEvent(int sourceId, int operate, String filePath, int pathType) {
                paths.add(filePath);
            }

            @Override
            public void onFlush() {
            }
        });
        watcher.watchTree(tmp.getRoot().getPath());
        watcher.unwatch(new File(tmp.getRoot(), "a").getPath());
        File inSub = new File(sub, "x.txt");
        File inRoot = new File(tmp.getRoot(), "y.txt");
        inSub.createNewFile();
        inRoot.createNewFile();
        for (int i = 0; i < 2000 && !paths.contains(inRoot.getPath()); i++) {
            Thread.sleep(5);
            shadowOf(Looper.getMainLooper()).idle();
        }
        Thread.sleep(300);
        watcher.stopAll();
        assertTrue(paths.contains(inRoot.getPath()));
        assertFalse(paths.contains(inSub.getPath()));
    }
}
