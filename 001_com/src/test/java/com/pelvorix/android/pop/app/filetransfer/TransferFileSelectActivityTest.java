package com.pelvorix.android.pop.app.filetransfer;

import static com.pelvorix.android.view.ArchiveFileGridViewWrapperTest.button;
import static com.pelvorix.android.view.ArchiveFileGridViewWrapperTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.pelvorix.android.pop.R;
import com.pelvorix.android.util.PathUtils2;
import com.google.android.material.tabs.TabLayout;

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

/** Files picked on a storage tab go to the send screen, or in continue mode to its list. */
@RunWith(RobolectricTestRunner.class)
@Config(application = com.pelvorix.android.pop.FexApplication.class)
public class TransferFileSelectActivityTest {

    private File root;

    private TransferFileSelectActivity open(boolean continueMode) throws Exception {
        root = new File(PathUtils2.getStoragePaths().get(0));
        new File(root, "sub").mkdirs();
        new File(root, "a.txt").createNewFile();
        new File(root, "b.txt").createNewFile();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TransferFileSelectActivity.class).putExtra("iscontinue", continueMode);
        TransferFileSelectActivity select = Robolectric.buildActivity(TransferFileSelectActivity.class, intent).setup().get();
        waitFor(() -> select.currentFragment.getAdapter() != null && select.currentFragment.getAdapter().getItemCount() == 3);
        return select;
    }

    /** Ticks the rows of the first (storage) tab with these names. */
    private static void tick(TransferFileSelectActivity select, String... names) {
        RecyclerView list = select.currentFragment.getView().findViewById(R.id.select_list);
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 2000);
        for (String name : names) {
            for (int i = 0; i < list.getChildCount(); i++) {
                View row = list.getChildAt(i);
                if (name.equals(((TextView) row.findViewById(R.id.sdcard_item_name)).getText().toString())) {
                    row.findViewById(R.id.sdcard_item_check).performClick();
                }
            }
        }
    }

    @Test
    public void pickedFilesGoToTheSendScreen() throws Exception {
        TransferFileSelectActivity select = open(false);
        TextView send = select.findViewById(R.id.file_select_count);
        // a tab a storage root, then apps, images, music, videos and books
        TabLayout tabs = select.findViewById(R.id.tabLayout);
        assertEquals(PathUtils2.getStoragePaths().size() + 5, tabs.getTabCount());
        assertEquals(select.getString(R.string.category_book), tabs.getTabAt(tabs.getTabCount() - 1).getText().toString());
        // nothing picked: the button stays off
        assertFalse(send.isEnabled());
        assertEquals(select.getString(R.string.action_send) + " (0)", send.getText().toString());

        tick(select, "a.txt", "b.txt");
        assertEquals(select.getString(R.string.action_send) + " (2)", send.getText().toString());
        send.performClick();
        assertEquals(FileTransferSendActivity.class.getName(), shadowOf(select).getNextStartedActivity().getComponent().getClassName());
        List<String> expected = new ArrayList<>();
        expected.add(new File(root, "a.txt").getPath());
        expected.add(new File(root, "b.txt").getPath());
        assertEquals(expected, new ArrayList<>(FileTransferSendActivity.sharedPaths));
        assertTrue(select.isFinishing());
    }

    @Test
    public void continueModeAddsToTheSendingListAndBackAsksFirst() throws Exception {
        FileTransferSendActivity.sharedPaths.clear();
        FileTransferSendActivity.sharedPaths.add("/sent/before.txt");
        TransferFileSelectActivity select = open(true);
        tick(select, "b.txt");
        select.findViewById(R.id.file_select_count).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(select).getResultCode());
        assertEquals(List.of("/sent/before.txt", new File(root, "b.txt").getPath()), new ArrayList<>(FileTransferSendActivity.sharedPaths));

        TransferFileSelectActivity other = open(false);
        other.onBackPressed();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertFalse(other.isFinishing());
        button(dialog, DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(other.isFinishing());
    }
}
