package app.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivityManager;

import com.pelvorix.android.pop.FexApplication;

/** The deep clean (clean://): scan thumbnails, downloads, the recycle bin and memory, then delete. */
@RunWith(RobolectricTestRunner.class)
@Config(application = FexApplication.class, shadows = CleanerContextTest.ProcessMemory.class)
public class CleanerContextTest {
    /** The host has no per-process memory figures: each process reports 2 MB of dirty pages. */
    @Implements(ActivityManager.class)
    public static class ProcessMemory extends ShadowActivityManager {
        @Implementation
        protected android.os.Debug.MemoryInfo[] getProcessMemoryInfo(int[] pids) {
            android.os.Debug.MemoryInfo[] infos = new android.os.Debug.MemoryInfo[pids.length];
            for (int i = 0; i < pids.length; i++) {
                infos[i] = new android.os.Debug.MemoryInfo();
                infos[i].dalvikPrivateDirty = 2048;
            }
            return infos;
        }
    }

    @Rule
    public TemporaryFolder storage = new TemporaryFolder();

    private File write(String path, int size) throws IOException {
        File file = new File(storage.getRoot(), path);
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new byte[size]);
        }
        return file;
    }

    @Test
    public void scanFindsJunkByCategoryAndCleaningDeletesTheCheckedFiles() throws Exception {
        File thumb = write("DCIM/.thumbnails/a.jpg", 100);
        File download = write("Download/setup.zip", 200);
        write(".recycle/old.txt", 50);
        File trashedDir = write(".recycle/album/b.jpg", 30).getParentFile();
        PackageInfo app = new PackageInfo();
        app.packageName = "com.example.game";
        app.applicationInfo = new ApplicationInfo();
        app.applicationInfo.packageName = app.packageName;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(app);
        ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo("com.example.game", 4321, null);
        process.pkgList = new String[]{"com.example.game"};
        ActivityManager am = (ActivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.ACTIVITY_SERVICE);
        shadowOf(am).setProcesses(Collections.singletonList(process));
        final List<CleanItem> finished = new ArrayList<>();
        CleanerContext cleaner = new CleanerContext(Collections.singletonList(storage.getRoot().getPath()));
        cleaner.setScanListener(new ScanListener() {
            public void onItemsFound(List<CleanItem> list) {
            }

            public void onScanningPath(String path) {
            }

            public synchronized void onItemFinished(CleanItem item) {
                finished.add(item);
            }

            public void onItemUpdated(CleanItem item) {
            }
        });
        cleaner.startScan();
        cleaner.join();
        for (int i = 0; i < 1000 && finished.size() < 4; i++) {
            Thread.sleep(20);
        }

        assertEquals(4, finished.size());
        assertEquals(380, cleaner.getTotalSize());
        CleanItem thumbnails = cleaner.getCategories().get(0).getResult();
        CleanItem recycle = cleaner.getCategories().get(2).getResult();
        assertEquals("Thumbnails", thumbnails.getTitle());
        assertEquals(100, thumbnails.getSize());
        assertEquals(2, recycle.getChildren().size());
        assertEquals(trashedDir.getPath(), recycle.getChildren().get(1).getPath());
        // thumbnails start checked, downloads and the recycle bin unchecked
        assertEquals(100, cleaner.getSelectedSize());

        assertEquals(100, cleaner.clean(Collections.singletonList(thumbnails)));
        assertFalse(thumb.exists());
        assertTrue(download.exists());
        assertEquals(0, thumbnails.getChildren().size());

        // the running app's memory is listed unchecked; cleaning it stops the app
        CleanItem memory = null;
        for (CleanItem root : finished) {
            if ("Memory".equals(root.getTitle())) {
                memory = root;
            }
        }
        assertEquals(1, memory.getChildren().size());
        CleanItem game = memory.getChildren().get(0);
        assertEquals("com.example.game", game.getPackageName());
        assertEquals(2048L << 10, game.getSize());
        game.setChecked(true);
        cleaner.clean(Collections.singletonList(memory));
        assertEquals(0, memory.getChildren().size());
    }
}
