package com.pelvorix.android.pop.app.log;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.FileObserver;

import com.pelvorix.android.pop.FexApplication;
import com.pelvorix.fs.FileObject;

import app.core.ScanResultStore;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The recent-files log (log://) lists the indexed new files that still exist. */
@RunWith(RobolectricTestRunner.class)
@Config(application = FexApplication.class)
public class RecentLogFileProviderTest {
    @Rule
    public TemporaryFolder storage = new TemporaryFolder();

    @Test
    public void listsTheNewFilesThatStillExist() throws Exception {
        File kept = new File(storage.getRoot(), "kept.pdf");
        File gone = new File(storage.getRoot(), "gone.pdf");
        for (File file : new File[]{kept, gone}) {
            new FileOutputStream(file).close();
            ScanResultStore.getInstance().onFileEvent(1, FileObserver.CREATE, file.getPath(), 0);
        }
        ScanResultStore.getInstance().flush();
        gone.delete();

        List<String> log = new ArrayList<>();
        for (FileObject file : new RecentLogFileProvider().listFiles(null, null, null)) {
            log.add(file.getPath());
        }

        // the index is the app's one, which other tests' files may share
        assertTrue(log.contains(kept.getPath()));
        assertFalse(log.contains(gone.getPath()));
    }
}
