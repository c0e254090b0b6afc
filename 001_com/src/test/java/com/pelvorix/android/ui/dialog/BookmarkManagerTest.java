package com.pelvorix.android.ui.dialog;

import static com.pelvorix.android.view.ArchiveFileGridViewWrapperTest.button;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Environment;
import android.os.Looper;
import android.view.View;

import com.pelvorix.android.pop.AppSettings;
import com.pelvorix.android.pop.FexApplication;
import com.pelvorix.android.ui.view.NaviListView;
import com.pelvorix.android.widget.DirectoryPickerDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The bookmark dialog saves picked and suggested folders, at most 12 and each once. */
@RunWith(RobolectricTestRunner.class)
@Config(application = FexApplication.class)
public class BookmarkManagerTest {
    private final File root = Environment.getExternalStorageDirectory();
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    private NaviListView show(Map<String, String> suggested) {
        BookmarkManager manager = new BookmarkManager(activity, suggested, Collections.emptyMap());
        manager.show();
        Dialog dialog = ShadowDialog.getLatestDialog();
        NaviListView list = dialog.findViewById(2131297967);
        layout(list);
        return list;
    }

    private static void layout(View list) {
        shadowOf(Looper.getMainLooper()).idle();
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.AT_MOST));
        list.layout(0, 0, 1080, 1920);
    }

    @Test
    public void aFolderPickedInTheDialogIsBookmarked() {
        new File(root, "Work").mkdirs();
        NaviListView list = show(new LinkedHashMap<>());
        Dialog manager = ShadowDialog.getLatestDialog();

        list.performItemClick(list.getChildAt(0), 0, 0);
        DirectoryPickerDialog picker = (DirectoryPickerDialog) ShadowDialog.getLatestDialog();
        picker.browseTo(new File(root, "Work").getPath());
        button(picker, DialogInterface.BUTTON_POSITIVE).performClick();

        assertEquals(Collections.singletonList(new File(root, "Work").getPath() + "/"), AppSettings.getInstance().getBookmarks());
        assertFalse(picker.isShowing());
        assertFalse(manager.isShowing());
    }

    @Test
    public void aSuggestionIsAddedOnceAndNoMoreThanTwelveAreKept() {
        Map<String, String> suggested = new LinkedHashMap<>();
        suggested.put("Download", root.getPath() + "/Download");
        NaviListView list = show(suggested);
        list.expandGroup(2);
        layout(list);
        View suggestion = list.getChildAt(list.getFlatListPosition(NaviListView.getPackedPositionForChild(2, 0)));
        suggestion.performClick();
        layout(list);
        assertEquals(Collections.singletonList(root.getPath() + "/Download/"), AppSettings.getInstance().getBookmarks());

        suggestion.performClick();
        layout(list);
        assertEquals("Already bookmarked", ShadowToast.getTextOfLatestToast());
        assertEquals(1, AppSettings.getInstance().getBookmarks().size());

        List<String> twelve = new ArrayList<>();
        for (int i = 0; i < 12; i++) {
            twelve.add("/folder" + i + "/");
        }
        AppSettings.getInstance().saveBookmarks(twelve);
        BookmarkManager manager = new BookmarkManager(activity, suggested, Collections.emptyMap());
        assertFalse(manager.addBookmark(root.getPath() + "/Music"));
        assertEquals("At most 12 bookmarks", ShadowToast.getTextOfLatestToast());
        assertEquals(twelve, AppSettings.getInstance().getBookmarks());
    }

    @Test
    public void theRemoveButtonDropsASavedBookmark() {
        AppSettings.getInstance().saveBookmarks(new ArrayList<>(java.util.Arrays.asList("/a/", "/b/")));
        NaviListView list = show(new LinkedHashMap<>());
        list.expandGroup(1);
        layout(list);
        View first = list.getChildAt(list.getFlatListPosition(NaviListView.getPackedPositionForChild(1, 0)));
        first.findViewById(com.pelvorix.android.pop.R.id.delete).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Collections.singletonList("/b/"), AppSettings.getInstance().getBookmarks());
    }
}
