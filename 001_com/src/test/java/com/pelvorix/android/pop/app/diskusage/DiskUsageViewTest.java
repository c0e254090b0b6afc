package com.pelvorix.android.pop.app.diskusage;

import static com.pelvorix.android.view.ArchiveFileGridViewWrapperTest.button;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.pelvorix.android.pop.R;
import com.pelvorix.android.pop.view.FileExplorerActivity;
import com.zenberix.runtime.PermissionUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSystemClock;

/** du:// lists the folders of the storage with their sizes and share bars (hidden ones left out), a tap goes into a folder and back comes out, a selected folder is deleted. */
@RunWith(RobolectricTestRunner.class)
public class DiskUsageViewTest {

    private static void write(String path, int size) throws IOException {
        File file = new File(Environment.getExternalStorageDirectory(), path);
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new byte[size]);
        }
    }

    /** Lets the counting thread work while the main thread's messages run and the clock moves on. */
    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 2000 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            ShadowSystemClock.advanceBy(Duration.ofMillis(100));
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private static String row(RecyclerView list, int index) {
        list.measure(0, 0);
        list.layout(0, 0, 1080, 1920);
        TextView name = list.getChildAt(index).findViewById(R.id.diskusage_item_name);
        TextView share = list.getChildAt(index).findViewById(R.id.diskusage_item_percent);
        ProgressBar bar = list.getChildAt(index).findViewById(R.id.diskusage_item_bar);
        return name.getText() + " " + share.getText() + " bar " + bar.getProgress();
    }

    @Test
    public void listsFolderSharesAndOpensAFolder() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(PermissionUtils.getStoragePermissions());
        write("DCIM/Camera/photo.jpg", 300 * 1024);
        write("Music/song.mp3", 100 * 1024);
        write(".thumbnails/t.jpg", 100 * 1024);
        String root = Environment.getExternalStorageDirectory().getPath();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FileExplorerActivity.class)
                .putExtra("path", "du://" + root);
        FileExplorerActivity activity = Robolectric.buildActivity(FileExplorerActivity.class, intent).setup().get();
        RecyclerView list = activity.findViewById(R.id.id_7f0906b0);

        waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 2);
        assertEquals("DCIM 75% bar 75", row(list, 0));
        assertEquals("Music 25% bar 25", row(list, 1));
        assertEquals(new File(root).getName(), activity.getTitle().toString());

        list.getChildAt(0).performClick();
        waitFor(() -> ("du://" + root + "/DCIM").equals(activity.getCurrentFileGrid().getPageUrl())
                && list.getAdapter().getItemCount() == 1 && row(list, 0).startsWith("Camera"));
        assertEquals("Camera 100% bar 100", row(list, 0));

        activity.onBackPressed();
        waitFor(() -> list.getAdapter().getItemCount() == 2);
        assertEquals("du://" + root, activity.getCurrentFileGrid().getPageUrl());
        assertEquals("DCIM 75% bar 75", row(list, 0));

        // a long press while the list refreshes selects nothing
        list.getAdapter().notifyDataSetChanged();
        list.getChildAt(0).performLongClick();
        assertEquals(0, activity.getCurrentFileGrid().getSelectedFiles().size());
        row(list, 0);

        // a long press selects Music, the explorer's Delete removes it once confirmed
        list.getChildAt(1).performLongClick();
        shadowOf(activity).clickMenuItem(2);
        button(ShadowDialog.getLatestDialog(), DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> list.getAdapter().getItemCount() == 1);
        assertFalse(new File(root, "Music").exists());
        assertEquals("DCIM 100% bar 100", row(list, 0));
    }
}
