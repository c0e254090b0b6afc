package com.pelvorix.android.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.pelvorix.android.pop.R;
import com.pelvorix.android.pop.view.FileExplorerActivity;
import com.pelvorix.android.ui.dialog.FileInfoDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSystemClock;

/** The deep clean (clean://) scans the junk, shows it (a folder opens as its properties), and the Clean button deletes the chosen thumbnails (none chosen: no clean). */
@RunWith(RobolectricTestRunner.class)
public class CleanerControllerTest {

    /** Runs the main thread's tasks step by step: the scan spinner reposts itself at once, so the looper is never idle. */
    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 6000 && !done.getAsBoolean(); i++) {
            Thread.sleep(5);
            ShadowSystemClock.advanceBy(Duration.ofMillis(20));
            for (int k = 0; k < 50 && !shadowOf(Looper.getMainLooper()).isIdle(); k++) {
                shadowOf(Looper.getMainLooper()).runOneTask();
            }
        }
    }

    /** The list's row that shows the text, once laid out, or null. */
    private static View row(RecyclerView list, String text) {
        list.measure(0, 0);
        list.layout(0, 0, 1080, 1920);
        for (int i = 0; i < list.getChildCount(); i++) {
            ArrayList<View> found = new ArrayList<>();
            list.getChildAt(i).findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
            if (!found.isEmpty()) {
                return list.getChildAt(i);
            }
        }
        return null;
    }

    @Test
    public void scansTheJunkAndCleansTheThumbnails() throws Exception {
        File thumbnail = new File(Environment.getExternalStorageDirectory(), "DCIM/.thumbnails/t1.jpg");
        thumbnail.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(thumbnail)) {
            out.write(new byte[4096]);
        }
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FileExplorerActivity.class)
                .putExtra("path", "clean://");
        FileExplorerActivity activity = Robolectric.buildActivity(FileExplorerActivity.class, intent).setup().get();
        TextView button = activity.findViewById(R.id.cleaner_bottom_button);
        TextView title = activity.findViewById(R.id.cleaner_title);

        waitFor(() -> "Clean".contentEquals(button.getText()));
        assertTrue(title.getText().toString(), title.getText().toString().startsWith("Junk found"));

        // a found folder opens as its properties
        RecyclerView list = activity.getCurrentFileGrid().getRecyclerView();
        row(list, ".thumbnails").performClick();
        FileInfoDialog info = (FileInfoDialog) ShadowDialog.getLatestDialog();
        assertEquals(".thumbnails", info.getTitle().toString());
        info.dismiss();

        // the group's check box takes the thumbnails out of the clean, and nothing chosen cannot be cleaned
        assertEquals(View.VISIBLE, row(list, "Thumbnails").getVisibility());
        View check = row(list, "Thumbnails").findViewById(R.id.check_container);
        check.performClick();
        assertFalse(button.isEnabled());
        check.performClick();
        assertTrue(button.isEnabled());

        button.performClick();
        waitFor(() -> title.getText().toString().startsWith("Freed"));
        System.out.println(title.getText());
        assertFalse(thumbnail.exists());
        assertTrue(title.getText().toString(), title.getText().toString().startsWith("Freed"));
    }
}
