package com.pelvorix.android.pop.view;

import static com.pelvorix.android.view.ArchiveFileGridViewWrapperTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.pelvorix.android.pop.R;
import com.pelvorix.android.util.ESPermissionHelper;
import com.pelvorix.android.util.PathUtils2;
import com.pelvorix.android.view.FileGridViewWrapper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/** The explorer opens a folder in a window, lists it, and a tap on a folder opens that folder. */
@RunWith(RobolectricTestRunner.class)
public class FileExplorerActivityTest {

    /** The names the window in front shows, once its listing has loaded. */
    public static List<String> shownNames(FileExplorerActivity activity) throws Exception {
        FileGridViewWrapper page = activity.getCurrentFileGrid();
        waitFor(() -> !page.isLoading());
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView list = page.getRecyclerView();
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            names.add(((TextView) list.getChildAt(i).findViewById(R.id.item_name)).getText().toString());
        }
        return names;
    }

    /** Taps the row that shows the name. */
    public static void tap(FileExplorerActivity activity, String name) throws Exception {
        RecyclerView list = activity.getCurrentFileGrid().getRecyclerView();
        int index = shownNames(activity).indexOf(name);
        list.getChildAt(index).performClick();
    }

    @Test
    public void opensTheFolderItIsGivenAndTapsIntoASubfolder() throws Exception {
        File root = new File(Environment.getExternalStorageDirectory(), "Documents");
        File sub = new File(root, "sub");
        sub.mkdirs();
        new File(root, "b.txt").createNewFile();
        new File(root, "a.txt").createNewFile();
        new File(sub, "c.txt").createNewFile();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FileExplorerActivity.class)
                .putExtra("path", root.getAbsolutePath());
        FileExplorerActivity activity = Robolectric.buildActivity(FileExplorerActivity.class, intent).setup().get();

        assertEquals(List.of("sub", "a.txt", "b.txt"), shownNames(activity));
        assertEquals(1, activity.getWindowList().size());

        tap(activity, "sub");
        assertEquals(sub.getAbsolutePath(), activity.getCurrentPath());
        assertEquals(List.of("c.txt"), shownNames(activity));

        // a file opens in the app that views its type
        tap(activity, "c.txt");
        Intent view = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(new File(sub, "c.txt").getAbsolutePath(), view.getData().getPath());
        assertEquals("text/plain", view.getType());
        // a document on a server goes to the viewer by its own address
        activity.openFile("notes.pdf", "ftp://127.0.0.1:21/notes.pdf");
        assertEquals("ftp://127.0.0.1:21/notes.pdf", shadowOf(activity).getNextStartedActivity().getDataString());

        activity.onBackPressed();
        assertTrue(PathUtils2.isSamePath(root.getAbsolutePath(), activity.getCurrentPath()));
        assertEquals(List.of("sub", "a.txt", "b.txt"), shownNames(activity));
    }

    @Test
    public void withoutStorageItsAllowButtonOpensTheSettings() {
        FileExplorerActivity activity = Robolectric.buildActivity(FileExplorerActivity.class).setup().get();
        ESPermissionHelper.showPermissionDialogIfNeeded(activity);
        View allow = ShadowDialog.getLatestDialog().findViewById(R.id.permission_no_tv);
        assertEquals(activity.getString(R.string.permission_allow), ((TextView) allow).getText().toString());
        allow.performClick();
        assertEquals(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());
    }
}
