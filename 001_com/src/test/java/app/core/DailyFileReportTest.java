package app.core;

import static com.pelvorix.android.view.ArchiveFileGridViewWrapperTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;


import com.pelvorix.android.pop.FexApplication;

import java.io.File;
import java.util.Calendar;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The daily new-files report: yesterday's new files grouped by folder, largest first. */
@RunWith(RobolectricTestRunner.class)
@Config(application = FexApplication.class)
public class DailyFileReportTest {
    @Rule
    public TemporaryFolder storage = new TemporaryFolder();

    /** The index outlives the test: its files, one of them made in the future, are not left for the next ones. */
    @After
    public void clearIndex() {
        ScanIndex.getInstance().getWritableDatabase().delete("files", null, null);
    }

    private void index(String path, long size, long created) {
        File file = new File(storage.getRoot(), path);
        FileEntity entity = FileEntity.create(null, file.getPath(), file.getName(), path.substring(path.lastIndexOf('.') + 1));
        entity.setSize(size);
        entity.setTimeCreated(created);
        entity.setGroupName(file.getParentFile().getName());
        entity.setLogPath(true);
        ScanIndex.getInstance().save(entity);
    }

    @Test
    public void yesterdaysFilesAreGroupedByFolderWithTheirShares() throws Exception {
        Calendar yesterday = Calendar.getInstance();
        yesterday.add(Calendar.DAY_OF_MONTH, -1);
        yesterday.set(Calendar.HOUR_OF_DAY, 12);
        index("DCIM/Camera/a.jpg", 300, yesterday.getTimeInMillis());
        index("DCIM/Camera/b.jpg", 300, yesterday.getTimeInMillis());
        index("Download/c.zip", 400, yesterday.getTimeInMillis());
        index("Download/today.zip", 999, System.currentTimeMillis() + 86400000L * 2);

        final DailyReport[] result = new DailyReport[1];
        new DailyFileReport().load(new DailyFileReport.LoadCallback() {
            public void onStart() {
            }

            public void onResult(DailyReport report) {
                result[0] = report;
            }
        });
        waitFor(() -> result[0] != null);

        DailyReport report = result[0];
        assertTrue(report.hasNewFiles);
        assertEquals(1000, report.newFileSize);
        assertEquals("3", report.getFileCountText());
        assertEquals(2, report.getItems().size());
        assertEquals("Camera", report.getItems().get(0).getTitle());
        assertEquals("Downloads", report.getItems().get(1).getTitle());
        assertEquals(60f, report.percents[0], 0.01f);
    }
}
