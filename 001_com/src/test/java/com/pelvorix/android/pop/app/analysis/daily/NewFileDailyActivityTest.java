package com.pelvorix.android.pop.app.analysis.daily;

import static com.pelvorix.android.view.ArchiveFileGridViewWrapperTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Intent;
import android.os.Environment;
import android.os.FileObserver;
import android.view.View;
import android.widget.TextView;

import com.pelvorix.android.pop.FexApplication;
import com.pelvorix.android.pop.AppPaths;
import com.pelvorix.android.pop.R;
import com.pelvorix.android.pop.app.analysis.AnalysisCtrl;
import com.pelvorix.android.view.AnalysisView;

import com.pelvorix.android.pop.app.analysis.daily.view.DailyListView;
import com.pelvorix.android.pop.view.FileExplorerActivity;

import app.core.ScanIndex;
import app.core.ScanResultStore;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Calendar;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The daily report shows yesterday's new files by folder; a tap selects another row. */
@RunWith(RobolectricTestRunner.class)
public class NewFileDailyActivityTest {

    /** A new file as the file monitor reports it. */
    private static void create(String path, int size) throws Exception {
        File file = new File(Environment.getExternalStorageDirectory(), path);
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new byte[size]);
        }
        ScanResultStore.getInstance().onFileEvent(1, FileObserver.CREATE, file.getPath(), 0);
    }

    /** The index outlives the test: its back-dated files are not left for the next ones. */
    @After
    public void clearIndex() {
        ScanIndex.getInstance().getWritableDatabase().delete("files", null, null);
    }

    @Test
    public void showsYesterdaysNewFilesByFolder() throws Exception {
        FexApplication app = FexApplication.getInstance();
        app.onPermissionGranted();
        // an index with only the files made here
        clearIndex();
        create("DCIM/Camera/a.jpg", 3 * 1024);
        create("Download/c.zip", 1024);
        // the file monitor's own marker in the camera folder is no new file
        create("DCIM/Camera/.escheck.tmp", 0);
        ScanResultStore.getInstance().flush();
        // they were found yesterday at noon
        Calendar noon = Calendar.getInstance();
        noon.add(Calendar.DAY_OF_MONTH, -1);
        noon.set(Calendar.HOUR_OF_DAY, 12);
        ContentValues yesterday = new ContentValues();
        yesterday.put("timecreated", noon.getTimeInMillis());
        ScanIndex.getInstance().getWritableDatabase().update("files", yesterday, null, null);
        FileExplorerActivity explorer = Robolectric.buildActivity(FileExplorerActivity.class).setup().get();
        DailyAnalysisManager.getInstance().openDailyReport(explorer);
        Intent started = shadowOf(explorer).getNextStartedActivity();
        NewFileDailyActivity activity = Robolectric.buildActivity(NewFileDailyActivity.class, started).setup().get();
        TextView summary = activity.findViewById(R.id.summary_text);
        DailyListView list = activity.findViewById(R.id.list_view);
        waitFor(() -> summary.getText().length() != 0);

        assertEquals("Yesterday 2 new files, 4 KB", summary.getText().toString());
        assertEquals(2, list.getChildCount());
        TextView second = list.getChildAt(1).findViewById(R.id.item_title_view);
        assertEquals("Downloads", second.getText().toString());
        list.getChildAt(1).performClick();
        assertTrue(list.getChildAt(1).isSelected());
        assertFalse(list.getChildAt(0).isSelected());

        // "Analyze storage" opens the explorer on the analysis of the storage
        activity.findViewById(R.id.detail_button).performClick();
        FileExplorerActivity analysis = Robolectric.buildActivity(FileExplorerActivity.class,
                shadowOf(activity).getNextStartedActivity()).setup().get();
        assertTrue(analysis.getCurrentFileGrid() instanceof AnalysisView);
        assertEquals(AppPaths.getStoragePath(), AnalysisCtrl.getInstance().getScanPath());
        AnalysisCtrl.getInstance().cancel();
    }

    @Test
    public void aDayWithoutNewFilesSaysSo() throws Exception {
        clearIndex();
        FileExplorerActivity explorer = Robolectric.buildActivity(FileExplorerActivity.class).setup().get();
        DailyAnalysisManager.getInstance().openDailyReport(explorer);
        NewFileDailyActivity activity = Robolectric.buildActivity(NewFileDailyActivity.class,
                shadowOf(explorer).getNextStartedActivity()).setup().get();
        TextView summary = activity.findViewById(R.id.summary_text);
        waitFor(() -> summary.getText().length() != 0);
        assertEquals("No new files yesterday", summary.getText().toString());
        assertEquals(View.GONE, activity.findViewById(R.id.list_view).getVisibility());
    }
}
