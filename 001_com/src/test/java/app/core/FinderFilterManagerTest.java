package app.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import com.pelvorix.android.pop.R;
import com.pelvorix.android.pop.app.finder.data.FinderGroupData;
import com.pelvorix.android.pop.app.finder.data.FinderItemData;
import com.pelvorix.android.pop.view.FileExplorerActivity;
import com.pelvorix.android.pop.view.FileExplorerActivityTest;
import com.pelvorix.fs.FileSystemManagerTest;
import com.pelvorix.fs.impl.local.LocalFile;

import java.io.File;
import java.io.RandomAccessFile;
import java.util.List;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/** The finder narrows the list to the chosen type, size, time and hidden files. */
@RunWith(RobolectricTestRunner.class)
@Config(application = com.pelvorix.android.pop.FexApplication.class)
public class FinderFilterManagerTest {
    private static final long MB = 1024 * 1024;
    private File pictures;
    private FileExplorerActivity explorer;

    @Before
    public void setUp() throws Exception {
        FinderFilterManager.getInstance().reset();
        // the groups load in place, their result on the main looper
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        pictures = new File(Environment.getExternalStorageDirectory(), "Pictures");
        FileSystemManagerTest.Media.files = new String[]{file("big.jpg", 2 * MB), file("small.jpg", 10),
                file("song.mp3", 2 * MB), file(".hidden/h.jpg", 2 * MB)};
        Robolectric.setupContentProvider(FileSystemManagerTest.Media.class, MediaStore.AUTHORITY);
        explorer = Robolectric.buildActivity(FileExplorerActivity.class).setup().get();
        explorer.openPath(pictures.getPath());
    }

    /** The finder is one for the app: it makes a new popup for the next explorer once this one finishes. */
    @After
    public void tearDown() {
        explorer.finish();
    }

    private String file(String name, long size) throws Exception {
        File file = new File(pictures, name);
        file.getParentFile().mkdirs();
        try (RandomAccessFile out = new RandomAccessFile(file, "rw")) {
            out.setLength(size);
        }
        return file.getPath();
    }

    /** The popup's content, once its groups have loaded. */
    private View popup() {
        shadowOf(Looper.getMainLooper()).idle();
        View content = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        content.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        content.layout(0, 0, 1080, 1920);
        return content;
    }

    public static TextView find(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return (TextView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                TextView found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private void tap(String... texts) {
        for (String text : texts) {
            find(popup(), text).performClick();
        }
    }

    @Test
    public void picturesOfOneToTenMegabytesAreListed() throws Exception {
        explorer.findViewById(R.id.filter_button).performClick();
        tap(explorer.getString(2131821045), "1-10M", explorer.getString(R.string.systemstatus_space_left_xp));

        assertEquals("finder://", explorer.getCurrentPath());
        assertEquals(List.of("big.jpg"), FileExplorerActivityTest.shownNames(explorer));
    }

    @Test
    public void hiddenFilesShowWhenChosenCancelKeepsTheAppliedChoiceAndResetDropsIt() throws Exception {
        explorer.findViewById(R.id.filter_button).performClick();
        tap(explorer.getString(R.string.finder_hidden_file), ">100M", explorer.getString(R.string.finder_one_week),
                explorer.getString(R.string.systemstatus_space_left_xp));
        assertEquals(List.of(), FileExplorerActivityTest.shownNames(explorer));

        // the explorer's filter button on the finder's page shows the choice applied
        explorer.findViewById(R.id.filter_button).performClick();
        assertTrue(((CheckBox) find(popup(), explorer.getString(R.string.finder_hidden_file))).isChecked());
        tap(explorer.getString(R.string.screenshot_with_time));

        // from the finder's page: 1-10M in place of >100M, then cancel
        explorer.findViewById(R.id.share_btn).performClick();
        tap("1-10M", explorer.getString(R.string.screenshot_with_time));
        assertFalse(FinderFilterManager.getInstance().isPopupShowing());
        explorer.findViewById(R.id.share_btn).performClick();
        CheckBox hidden = (CheckBox) find(popup(), explorer.getString(R.string.finder_hidden_file));
        assertTrue(hidden.isChecked());
        assertTrue(find(popup(), ">100M").isSelected());
        assertFalse(find(popup(), "1-10M").isSelected());

        tap("1-10M", explorer.getString(R.string.systemstatus_space_left_xp));
        List<String> names = FileExplorerActivityTest.shownNames(explorer);
        names.sort(null);
        assertEquals(List.of("big.jpg", "h.jpg", "song.mp3"), names);

        // reset forgets every choice: all types, any size, no hidden files
        explorer.findViewById(R.id.share_btn).performClick();
        tap(explorer.getString(R.string.screenshot_with_type));
        assertTrue(find(popup(), explorer.getString(2131821045)).isEnabled());
        tap(explorer.getString(R.string.systemstatus_space_left_xp));
        names = FileExplorerActivityTest.shownNames(explorer);
        names.sort(null);
        assertEquals(List.of("big.jpg", "small.jpg", "song.mp3"), names);
    }

    @Test
    public void rangesKeepTheirLowerBoundAndDropTheUpperOne() throws Exception {
        LocalFile exact = LocalFile.fromPath(file("exact.jpg", MB));
        assertFalse(new FileFilters.SizeFilter(-1, MB).accept(exact));
        assertTrue(new FileFilters.SizeFilter(MB, 10 * MB).accept(exact));

        File old = new File(file("old.jpg", 1));
        old.setLastModified(System.currentTimeMillis() - 10 * 24 * 3600 * 1000L);
        long weekAgo = System.currentTimeMillis() - 7 * 24 * 3600 * 1000L;
        assertFalse(new FileFilters.TimeFilter(weekAgo, -1).accept(LocalFile.fromPath(old.getPath())));
        assertTrue(new FileFilters.TimeFilter(weekAgo, -1).accept(exact));
    }

    @Test
    public void sizeAndTimeTakeOneChoiceTypesSeveral() {
        FinderGroupData size = FinderGroupData.forType(FinderGroupData.GroupType.Size);
        FinderItemData small = size.getOrCreateNamedItem("<1M");
        FinderItemData large = size.getOrCreateNamedItem(">100M");
        size.toggleItem(small);
        size.toggleItem(large);
        assertFalse(small.isChecked());
        assertTrue(large.isChecked());

        FinderGroupData type = FinderGroupData.forType(FinderGroupData.GroupType.Type);
        FinderItemData music = type.getOrCreateItem(2131821043);
        FinderItemData video = type.getOrCreateItem(2131821042);
        type.toggleItem(music);
        type.toggleItem(video);
        assertTrue(music.isChecked() && video.isChecked());
    }
}
