package com.pelvorix.android.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.pelvorix.android.pop.R;
import com.pelvorix.android.pop.app.analysis.AnalysisCtrl;
import com.pelvorix.android.pop.app.analysis.AnalysisResultDetailActivity;
import com.pelvorix.android.pop.app.analysis.viewholders.AnalysisResultGeneralPieView;
import com.pelvorix.android.pop.view.FileExplorerActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowStatFs;

/**
 * The analysis:// page analyses the storage, shows the pie of the space each type of file
 * takes and lists what it found; a row opens its screen.
 */
@RunWith(RobolectricTestRunner.class)
public class AnalysisViewTest {

    @After
    public void tearDown() {
        AnalysisCtrl.getInstance().cancel();
    }

    @Test
    public void theAnalysisPageChartsTheTypesListsWhatItFoundAndOpensTheDuplicates() throws Exception {
        File root = Environment.getExternalStorageDirectory();
        // 16 GB of 4 KB blocks, a quarter in use
        ShadowStatFs.registerStats(root, 4_000_000, 3_000_000, 3_000_000);
        for (String name : new String[]{"Docs/a.txt", "Backup/a.txt"}) {
            File file = new File(root, name);
            file.getParentFile().mkdirs();
            try (FileOutputStream out = new FileOutputStream(file)) {
                out.write("same words".getBytes("UTF-8"));
            }
        }
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FileExplorerActivity.class)
                .putExtra("path", root.getAbsolutePath());
        FileExplorerActivity activity = Robolectric.buildActivity(FileExplorerActivity.class, intent).setup().get();

        AnalysisCtrl.getInstance().analyzePath(root.getAbsolutePath(), null);
        assertTrue(activity.getCurrentFileGrid() instanceof AnalysisView);
        View page = activity.getCurrentFileGrid().getView();
        List<String> rows = rowsOf(page);
        assertEquals(View.VISIBLE, page.findViewById(R.id.result_container).getVisibility());
        RecyclerView results = page.findViewById(R.id.result_list);
        View overview = results.getChildAt(0);
        assertEquals("Documents", ((TextView) overview.findViewById(R.id.tv_document)).getText().toString());
        assertTrue(((TextView) overview.findViewById(R.id.tv_document_size)).getText().toString().endsWith(" B"));
        float[] slices = ((AnalysisResultGeneralPieView) overview.findViewById(R.id.piechart)).getSweepAngles();
        // the text files make the document slice, the rest of the volume is free
        assertTrue(slices[1] > 0 && slices[6] > 180);
        float sum = 0;
        for (float slice : slices) {
            sum += slice;
        }
        assertEquals(360f, sum, 0.01f);

        assertTrue(rows.toString(), rows.contains("Duplicate files: 2 items, 20 B"));
        // the folder list has its row too
        assertTrue(rows.toString(), rows.stream().anyMatch(row -> row.startsWith("All files: ")));

        // the app folders are counted once the analysis ends; the junk row, which has no count, leads to the cleaner
        assertTrue(rows.toString(), rows.stream().anyMatch(row -> row.startsWith("App folders: ")));
        assertTrue(rows.toString(), rows.contains("Junk files: "));

        results.getChildAt(rows.indexOf("Duplicate files: 2 items, 20 B") + 1).performClick();
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(AnalysisResultDetailActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("duplicate", opened.getStringExtra(AnalysisResultDetailActivity.EXTRA_TYPE));

        // Properties -> Analyze on a folder, on the page already open: a new analysis, its path shown while it runs
        String docs = new File(root, "Docs").getAbsolutePath();
        AnalysisCtrl.getInstance().analyzePath(docs, null);
        assertEquals(docs + "/", ((TextView) page.findViewById(R.id.path)).getText().toString());
        assertEquals("Folder", ((TextView) page.findViewById(2131299539)).getText().toString());
        assertTrue(rowsOf(page).toString(), rowsOf(page).contains("All files: 1 items, 10 B"));

        // Home -> Apps -> analysis: the app rows, the sensitive permissions among them
        AnalysisCtrl.getInstance().analyzePath("app://", null);
        assertTrue(rowsOf(page).toString(), rowsOf(page).contains("Sensitive permissions: "));
    }

    /** The result rows once the analysis on the page has ended. */
    private static List<String> rowsOf(View page) throws Exception {
        // the end is posted to the main thread, which shows the results in place of the loading header
        ArchiveFileGridViewWrapperTest.waitFor(() -> !AnalysisCtrl.getInstance().isScanning()
                && page.findViewById(R.id.result_container).getVisibility() == View.VISIBLE);
        RecyclerView results = page.findViewById(R.id.result_list);
        results.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        results.layout(0, 0, 1080, 1920);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < results.getChildCount(); i++) {
            TextView title = results.getChildAt(i).findViewById(R.id.title);
            if (title != null) {
                rows.add(title.getText() + ": " + ((TextView) results.getChildAt(i).findViewById(R.id.summary)).getText());
            }
        }
        return rows;
    }
}
