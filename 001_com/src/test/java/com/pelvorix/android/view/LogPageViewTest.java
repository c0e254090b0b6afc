package com.pelvorix.android.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.os.FileObserver;
import android.os.Looper;
import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.pelvorix.android.pop.FeatureSettings;
import com.pelvorix.android.pop.R;
import com.pelvorix.android.pop.view.FileExplorerActivity;

import app.core.ScanIndex;
import app.core.ScanResultStore;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** The recent-files log (log://) shows the new files of the index by type and folder; the type filter narrows it, "clear log" empties it. */
@RunWith(RobolectricTestRunner.class)
public class LogPageViewTest {

    private static void create(String path) throws Exception {
        File file = new File(Environment.getExternalStorageDirectory(), path);
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new byte[100]);
        }
        ScanResultStore.getInstance().onFileEvent(1, FileObserver.CREATE, file.getPath(), 0);
    }

    /** The subtitles of the log's cards, once the page has loaded the given number of files. */
    private static List<String> shownGroups(LogPageView page, int count) throws InterruptedException {
        for (int i = 0; i < 4000 && page.getItems().size() < count; i++) {
            Thread.sleep(5);
            shadowOf(Looper.getMainLooper()).idle();
        }
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView list = page.getView().findViewById(R.id.list);
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        List<String> groups = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView subtitle = list.getChildAt(i).findViewById(R.id.item_subtitle);
            if (subtitle != null) {
                groups.add(subtitle.getText().toString());
            }
        }
        return groups;
    }

    private static boolean clickButton(View view, String text) {
        if (view instanceof Button && text.contentEquals(((Button) view).getText())) {
            return view.performClick();
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (clickButton(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    @Test
    public void listsNewFilesByTypeAndFolderAndFiltersByType() throws Exception {
        // the index outlives the tests before, with their files and events still pending: the log starts empty
        ScanResultStore.getInstance().flush();
        ScanIndex.getInstance().getWritableDatabase().delete("files", null, null);
        create("DCIM/Camera/a.jpg");
        create("DCIM/Camera/b.jpg");
        create("Download/report.pdf");
        ScanResultStore.getInstance().flush();

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FileExplorerActivity.class)
                .putExtra("path", "log://");
        FileExplorerActivity activity = Robolectric.buildActivity(FileExplorerActivity.class, intent).setup().get();
        LogPageView page = (LogPageView) activity.getCurrentFileGrid();

        List<String> shown = shownGroups(page, 3);
        assertTrue(shown.toString(), shown.containsAll(List.of("1 document from Downloads", "2 pictures from Camera")));

        // pictures only, then a pull to refresh
        HashMap<Integer, Integer> pictures = new HashMap<>();
        pictures.put(1, 1);
        FeatureSettings.getInstance().setLogFileTypeMap(pictures);
        SwipeRefreshLayout refresh = page.getView().findViewById(R.id.swipe_container);
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(refresh)).onRefresh();
        // the reload has ended once the list shows it: until then the cards bound before stay
        shown = shownGroups(page, 2);
        for (int i = 0; i < 4000 && shown.contains("1 document from Downloads"); i++) {
            Thread.sleep(5);
            shown = shownGroups(page, 2);
        }
        assertTrue(shown.contains("2 pictures from Camera"));
        for (String group : shown) {
            assertTrue(group, group.contains(" picture"));
        }

        // "clear log", confirmed: the log empties
        page.showClearConfirm();
        Dialog dialog = ShadowDialog.getLatestDialog();
        clickButton(dialog.getWindow().getDecorView(), page.getView().getContext().getString(R.string.confirm_ok));
        for (int i = 0; i < 4000 && !page.getItems().isEmpty(); i++) {
            Thread.sleep(5);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(page.getItems().isEmpty());

        // the type filter, Excel and Apps ticked: its button names the first ticked type in the list
        page.getView().findViewById(R.id.file_type_selection).performClick();
        Dialog types = ShadowDialog.getLatestDialog();
        CheckBox all = types.findViewById(R.id.log_filetype_choose_checkbox_select);
        all.performClick(); // all
        all.performClick(); // none
        RecyclerView rows = types.findViewById(R.id.log_filetype_choose_recyclerview);
        rows.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        rows.layout(0, 0, 1080, 1920);
        for (int i = 0; i < rows.getChildCount(); i++) {
            String name = ((TextView) rows.getChildAt(i).findViewById(R.id.name)).getText().toString();
            if (name.equals("Excel") || name.equals("Apps")) {
                rows.getChildAt(i).performClick();
            }
        }
        types.findViewById(R.id.log_filetype_choose_btn_confirm).performClick();
        assertEquals("Apps,more types", ((TextView) page.getView().findViewById(R.id.file_type_text)).getText().toString());
    }
}
