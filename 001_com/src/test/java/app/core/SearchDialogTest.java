package app.core;

import static com.pelvorix.android.view.ArchiveFileGridViewWrapperTest.waitFor;
import static com.pelvorix.android.view.ArchiveFileGridViewWrapperTest.button;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.os.Environment;
import android.view.View;
import android.widget.EditText;

import com.pelvorix.android.pop.R;
import com.pelvorix.android.pop.view.FileExplorerActivity;
import com.pelvorix.android.ui.dialog.AppDialog;
import com.pelvorix.android.view.FileGridViewWrapper;

import java.io.File;
import java.io.RandomAccessFile;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import com.pelvorix.android.pop.app.ESRingtoneChooserActivityTest;

/** The explorer's search asks for a size range; its results are the files in that range under the folder shown. Cancel opens nothing. */
@RunWith(RobolectricTestRunner.class)
@Config(application = com.pelvorix.android.pop.FexApplication.class)
public class SearchDialogTest {

    @Test
    public void sizeRangeFindsTheFilesUnderTheFolder() throws Exception {
        File folder = new File(Environment.getExternalStorageDirectory(), "Documents");
        new File(folder, "old").mkdirs();
        write(new File(folder, "big.bin"), 2 << 20);
        write(new File(folder, "old/big2.bin"), 3 << 20);
        write(new File(folder, "small.txt"), 10);
        FileExplorerActivity explorer = Robolectric.buildActivity(FileExplorerActivity.class).setup().get();
        explorer.openPath(folder.getPath());

        shadowOf(explorer).clickMenuItem(1000);
        AppDialog search = (AppDialog) ShadowDialog.getLatestDialog();
        ((View) search.findViewById(R.id.id_7f090a60).getParent()).performClick();
        AppDialog sizes = (AppDialog) ShadowDialog.getLatestDialog();
        ESRingtoneChooserActivityTest.listView(sizes.getWindow().getDecorView()).performItemClick(null, 3, 3);
        button(search, DialogInterface.BUTTON_POSITIVE).performClick();

        assertEquals("search://searchPath=" + folder.getPath() + "&&minSize=1048576&&maxSize=16777216&&recursion=true",
                explorer.getCurrentPath());
        assertEquals(explorer.getString(R.string.action_search), explorer.getTitle().toString());
        FileGridViewWrapper page = explorer.getCurrentPage();
        waitFor(() -> !page.isLoading() && page.getFileCount() != 0);
        Set<String> found = new HashSet<>();
        for (int i = 0; i < page.getFileCount(); i++) {
            found.add(page.getItem(i).getName());
        }
        assertEquals(new HashSet<>(Arrays.asList("big.bin", "big2.bin")), found);

        shadowOf(explorer).clickMenuItem(1000);
        button(ShadowDialog.getLatestDialog(), DialogInterface.BUTTON_NEGATIVE).performClick();
        assertEquals(page, explorer.getCurrentPage());
    }

    @Test
    public void aCustomDateRangeWithOneSideLeavesTheOtherOpen() throws Exception {
        File folder = new File(Environment.getExternalStorageDirectory(), "Documents");
        folder.mkdirs();
        FileExplorerActivity explorer = Robolectric.buildActivity(FileExplorerActivity.class).setup().get();
        explorer.openPath(folder.getPath());

        shadowOf(explorer).clickMenuItem(1000);
        AppDialog search = (AppDialog) ShadowDialog.getLatestDialog();
        View dateRow = (View) search.findViewById(R.id.id_7f090a4f).getParent();
        dateRow.performClick();
        ESRingtoneChooserActivityTest.listView(ShadowDialog.getLatestDialog().getWindow().getDecorView()).performItemClick(null, 5, 5);
        dateRow.performClick();
        ESRingtoneChooserActivityTest.listView(ShadowDialog.getLatestDialog().getWindow().getDecorView()).performItemClick(null, 7, 7);
        AppDialog range = (AppDialog) ShadowDialog.getLatestDialog();
        ((EditText) range.findViewById(R.id.id_7f090a5a)).setText("3");
        ((EditText) range.findViewById(R.id.id_7f090a59)).setText("");
        button(range, DialogInterface.BUTTON_POSITIVE).performClick();
        button(search, DialogInterface.BUTTON_POSITIVE).performClick();

        String path = explorer.getCurrentPath();
        assertTrue(path, path.matches("search://searchPath=" + folder.getPath() + "&&maxDate=\\d+&&recursion=true"));
        long maxDate = Long.parseLong(path.replaceAll(".*maxDate=(\\d+).*", "$1"));
        assertEquals(System.currentTimeMillis() - 3 * 86400000L, maxDate, 86400000L);
    }

    private static void write(File file, int size) throws Exception {
        try (RandomAccessFile out = new RandomAccessFile(file, "rw")) {
            out.setLength(size);
        }
    }
}
