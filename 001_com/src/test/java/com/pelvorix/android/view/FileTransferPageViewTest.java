package com.pelvorix.android.view;

import static com.pelvorix.android.view.ArchiveFileGridViewWrapperTest.button;
import static com.pelvorix.android.view.ArchiveFileGridViewWrapperTest.waitFor;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.pelvorix.android.pop.R;
import com.pelvorix.android.pop.app.filetransfer.ApkShareActivity;
import com.pelvorix.android.pop.app.filetransfer.FileTransferReceiveActivity;
import com.pelvorix.android.pop.app.filetransfer.TransferFileSelectActivity;
import com.pelvorix.android.pop.app.filetransfer.utils.FileTransferManager;
import com.pelvorix.android.pop.view.FileExplorerActivity;
import com.pelvorix.fs.FileObject;
import com.zenberix.runtime.PermissionUtils;

import app.core.FileTransferInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** filesend:// shows the transfer history by date; its rows open, select and delete, its buttons start send, receive and install. */
@RunWith(RobolectricTestRunner.class)
@Config(application = com.pelvorix.android.pop.FexApplication.class)
public class FileTransferPageViewTest {

    /** The rows the list shows, laid out as on a screen. */
    static List<View> rows(RecyclerView list) {
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 4000);
        List<View> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            rows.add(list.getChildAt(i));
        }
        return rows;
    }

    private static View row(RecyclerView list, String name) {
        for (View row : rows(list)) {
            TextView text = row.findViewById(R.id.text1);
            if (text != null && name.equals(text.getText().toString())) {
                return row;
            }
        }
        throw new AssertionError("no row " + name);
    }

    @Test
    public void historyOpensAndSelectsAndButtonsStartTheTransferScreens() throws Exception {
        File dir = new File(RuntimeEnvironment.getApplication().getCacheDir(), "received");
        File photo = new File(dir, "photo.jpg");
        File album = new File(dir, "album");
        File gone = new File(dir, "gone.txt");
        new File(album, "inside.txt").getParentFile().mkdirs();
        photo.createNewFile();
        gone.createNewFile();
        FileTransferManager records = FileTransferManager.getInstance();
        records.clearAllRecords();
        records.recordTransfer(photo.getPath(), 2, 1000, "Bob", 1, "2026-12-15 01:50_1", null);
        records.recordTransfer(album.getPath(), 5, 2000, "Bob", 0, "2026-12-15 01:50_1", "album");
        records.recordTransfer(gone.getPath(), 5, 3000, "Bob", 1, "2026-12-15 01:50_1", null);
        gone.delete();

        FileExplorerActivity explorer = Robolectric.buildActivity(FileExplorerActivity.class).setup().get();
        explorer.openPath("filesend://");
        FileTransferPageView page = (FileTransferPageView) explorer.getCurrentFileGrid();
        RecyclerView list = explorer.findViewById(R.id.main_recyclerview);
        // the send/receive header, the kinds, the date and its three records
        waitFor(() -> list.getAdapter().getItemCount() == 6);
        assertEquals(6, list.getAdapter().getItemCount());
        TextView group = (TextView) rows(list).get(2).findViewById(R.id.title);
        assertEquals("2026-12-15 01:50(3)", group.getText().toString());

        // a record whose file is gone says so and opens nothing
        row(list, "gone.txt").performClick();
        assertEquals(explorer.getString(R.string.item_disable), ShadowToast.getTextOfLatestToast());

        // selecting a record hands it to the explorer's selection menu
        row(list, "photo.jpg").findViewById(R.id.select_button).performClick();
        List<String> selected = new ArrayList<>();
        for (FileObject file : page.getSelectedFiles()) {
            selected.add(file.getPath());
        }
        assertEquals(List.of(photo.getPath()), selected);
        assertTrue(page.isSelectionMode());
        page.setSelectionMode(false);
        assertTrue(page.getSelectedFiles().isEmpty());

        // the header's buttons open the pick-files, receive and install-app screens
        View header = rows(list).get(0);
        header.findViewById(R.id.file_transfer_send).performClick();
        assertEquals(TransferFileSelectActivity.class.getName(), shadowOf(explorer).getNextStartedActivity().getComponent().getClassName());
        header.findViewById(R.id.file_transfer_receive).performClick();
        assertEquals(FileTransferReceiveActivity.class.getName(), shadowOf(explorer).getNextStartedActivity().getComponent().getClassName());
        header.findViewById(R.id.install_btn).performClick();
        assertEquals(ApkShareActivity.class.getName(), shadowOf(explorer).getNextStartedActivity().getComponent().getClassName());

        // a kind lists what was received of it; its address bar leads back to the history
        ViewGroup kinds = (ViewGroup) ((ViewGroup) rows(list).get(1).findViewById(R.id.classify_container)).getChildAt(0);
        kinds.getChildAt(1).performClick();
        RecyclerView kindList = explorer.findViewById(R.id.file_transfer_recyclerview);
        waitFor(() -> kindList.getAdapter().getItemCount() == 1);
        assertEquals("filesend://2", page.getCurrentPath());
        assertEquals(1, kindList.getAdapter().getItemCount());
        page.getParentFile();
        assertEquals("filesend://", page.getCurrentPath());

        // a folder record opens the folder in the explorer
        waitFor(() -> list.getAdapter().getItemCount() == 6);
        row(list, "album").performClick();
        waitFor(() -> album.getPath().equals(explorer.getCurrentPath()));
        assertEquals(album.getPath(), explorer.getCurrentPath());
    }

    @Test
    public void deletingSelectedRecordsDropsThemFromThePageAndTheHistory() throws Exception {
        File dir = new File(RuntimeEnvironment.getApplication().getCacheDir(), "received");
        File photo = new File(dir, "photo.jpg");
        File song = new File(dir, "song.mp3");
        dir.mkdirs();
        photo.createNewFile();
        song.createNewFile();
        FileTransferManager records = FileTransferManager.getInstance();
        records.clearAllRecords();
        records.recordTransfer(photo.getPath(), 2, 1000, "Bob", 1, "2026-12-15 01:50_1", null);
        records.recordTransfer(song.getPath(), 3, 2000, "Bob", 1, "2026-12-15 01:50_1", null);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(PermissionUtils.getStoragePermissions());

        FileExplorerActivity explorer = Robolectric.buildActivity(FileExplorerActivity.class).setup().get();
        explorer.openPath("filesend://");
        RecyclerView list = explorer.findViewById(R.id.main_recyclerview);
        waitFor(() -> list.getAdapter().getItemCount() == 5);
        row(list, "photo.jpg").findViewById(R.id.select_button).performClick();
        // the selection menu's Delete (its third item) asks first
        shadowOf(explorer).clickMenuItem(2);
        button(ShadowDialog.getLatestDialog(), DialogInterface.BUTTON_POSITIVE).performClick();

        waitFor(() -> list.getAdapter().getItemCount() == 4);
        assertEquals(4, list.getAdapter().getItemCount());
        assertFalse(photo.exists());
        row(list, "song.mp3");
        List<String> kept = new ArrayList<>();
        for (List<FileTransferInfo> group : records.getGroupedRecords().values()) {
            for (FileTransferInfo info : group) {
                kept.add(info.filePath);
            }
        }
        assertEquals(List.of(song.getPath()), kept);
    }
}
