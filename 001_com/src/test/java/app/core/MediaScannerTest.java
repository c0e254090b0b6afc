package app.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Environment;

import com.pelvorix.android.view.ArchiveFileGridViewWrapperTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** A media scan tells its listeners the storage roots, the stored groups and the end; an invalid path scans nothing. */
@RunWith(RobolectricTestRunner.class)
public class MediaScannerTest {

    @Test
    public void scanReportsStartAndEndAndAnInvalidPathNothing() throws Exception {
        List<String> events = new CopyOnWriteArrayList<>();
        MediaScanner scanner = new MediaScanner();
        scanner.addListener(new DuplicateAnalyzerApi() {
            @Override
            public void onScanStarted(List<String> paths) {
                events.add("start " + paths.size());
            }

            @Override
            public void onDirectoryScanned(AnalyzeTask task) {
                events.add("group");
            }

            @Override
            public void stop() {
                events.add("stop");
            }
        });
        scanner.scan("");
        scanner.scan(Environment.getExternalStorageDirectory().getPath());
        ArchiveFileGridViewWrapperTest.waitFor(() -> events.contains("stop"));
        assertTrue(events.get(0), events.get(0).startsWith("start "));
        assertEquals("stop", events.get(events.size() - 1));
        assertEquals(1, events.stream().filter(e -> e.startsWith("start")).count());
    }
}
