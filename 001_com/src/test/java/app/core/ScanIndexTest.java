package app.core;

import static org.junit.Assert.assertEquals;

import android.os.Environment;
import android.os.FileObserver;
import android.util.Pair;

import com.pelvorix.android.pop.FeatureSettings;
import com.pelvorix.android.pop.app.log.LogEntry;
import com.pelvorix.fs.FileObject;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The log's query on the file index: pages from a cursor, keeps to the chosen apps (a file in an app's folder is the app's), skips hidden folders. */
@RunWith(RobolectricTestRunner.class)
public class ScanIndexTest {
    @Rule
    public TemporaryFolder storage = new TemporaryFolder();

    private void index(String path) throws Exception {
        index(new File(storage.getRoot(), path));
    }

    private void index(File file) throws Exception {
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new byte[10]);
        }
        ScanResultStore.getInstance().onFileEvent(1, FileObserver.CREATE, file.getPath(), 0);
        ScanResultStore.getInstance().flush();
        Thread.sleep(3);
    }

    /** The names of this test's files in the groups, and the oldest entry's time (the next cursor). */
    private List<String> names(List<Pair<Long, List<LogEntry>>> groups, long[] cursor) {
        List<String> names = new ArrayList<>();
        for (Pair<Long, List<LogEntry>> group : groups) {
            for (LogEntry entry : group.second) {
                cursor[0] = entry.totalSize;
                for (FileObject file : entry.items) {
                    if (file.getDisplayPath().startsWith(storage.getRoot().getPath())
                            || file.getDisplayPath().contains("/com.example.app/")) {
                        names.add(file.getName());
                    }
                }
            }
        }
        Collections.sort(names);
        return names;
    }

    @Test
    public void pagesFromTheCursorKeepsToChosenAppsAndSkipsHiddenFolders() throws Exception {
        // a file deep in an app's own folder belongs to the app
        index(new File(Environment.getExternalStorageDirectory(), "Android/data/com.example.app/files/a.jpg"));
        index("Music/b.mp3");
        index("Music/c.mp3");
        ScanIndex index = ScanIndex.getInstance();
        long now = System.currentTimeMillis() + 1;
        long[] cursor = {now};

        List<String> first = names(index.query(null, null, now, now, 2, null, null), cursor);
        assertEquals(List.of("b.mp3", "c.mp3"), first);
        assertEquals(List.of("a.jpg"), names(index.query(null, null, now, cursor[0], 2, null, null), cursor));

        List<String> hidden = List.of(new File(storage.getRoot(), "Music").getPath());
        assertEquals(List.of("a.jpg"), names(index.query(null, null, now, now, 200, null, hidden), cursor));

        FeatureSettings.getInstance().setLogApkPackages(Collections.singleton("com.example.app"));
        assertEquals(List.of("a.jpg"), names(index.query(null, null, now, now, 200, null, null), cursor));
    }
}
