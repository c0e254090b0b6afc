package app.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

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
import org.robolectric.annotation.Config;

import com.pelvorix.android.pop.FexApplication;

/** The deep clean (clean://): scan thumbnails, downloads and the recycle bin, then delete. */
@RunWith(RobolectricTestRunner.class)
@Config(application = FexApplication.class)
public class CleanerContextTest {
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

        assertEquals(3, finished.size());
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
    }
}
