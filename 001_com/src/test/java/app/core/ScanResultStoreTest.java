package app.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.FileObserver;

import com.pelvorix.android.pop.FexApplication;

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

/** Background indexing of new files: monitor events and full scans fill the file index. */
@RunWith(RobolectricTestRunner.class)
@Config(application = FexApplication.class)
public class ScanResultStoreTest {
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
    public void aCreatedFileIsIndexedAndReportedAndARemovedOneLeavesTheIndex() throws Exception {
        final List<FileEntity> created = new ArrayList<>();
        ScanResultStore store = ScanResultStore.getInstance();
        store.addListener(new FileLogListener() {
            public void onFileCreated(FileEntity file) {
                created.add(file);
            }

            public void onFileModified(FileEntity file) {
            }
        });
        long start = System.currentTimeMillis();
        File photo = write("DCIM/Camera/p1.jpg", 300);
        File hidden = write("DCIM/.thumbnails/t1.jpg", 10);
        store.onFileEvent(1, FileObserver.CREATE, photo.getPath(), 0);
        store.onFileEvent(1, FileObserver.CREATE, hidden.getPath(), 0);
        store.flush();

        assertEquals(1, created.size());
        assertEquals(photo.getPath(), created.get(0).getPath());
        assertEquals(1, created.get(0).getCategory());
        assertEquals("Camera", created.get(0).getGroupName());
        List<FileEntity> log = ScanIndex.getInstance().getFilesSince(start);
        assertEquals(1, log.size());
        assertEquals(300, log.get(0).getSize());

        assertTrue(photo.delete());
        store.onFileEvent(3, FileObserver.DELETE, photo.getPath(), 0);
        store.flush();
        assertEquals(0, ScanIndex.getInstance().getFilesSince(start).size());
    }

    @Test
    public void aFullScanIndexesEveryFileWithoutAlerts() throws Exception {
        long start = System.currentTimeMillis();
        write("Download/a.apk", 20);
        write("Music/b.mp3", 30);
        final boolean[] done = new boolean[1];
        ScanResultStore.getInstance().beginScan();
        new IndexScanTask(new IndexScanTask.Callback() {
            public void onDone() {
                done[0] = true;
            }

            public void onError() {
            }
        }).execute(Collections.singletonList(storage.getRoot().getPath()));
        ScanResultStore.getInstance().endScan();

        assertTrue(done[0]);
        List<FileEntity> files = ScanIndex.getInstance().getFiles(java.util.Arrays.asList(2, 6), start, Long.MAX_VALUE);
        assertEquals(2, files.size());
    }
}
