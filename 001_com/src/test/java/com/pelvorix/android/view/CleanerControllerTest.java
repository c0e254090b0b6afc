package com.pelvorix.android.view;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.widget.TextView;

import com.pelvorix.android.pop.R;
import com.pelvorix.android.pop.view.FileExplorerActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSystemClock;

/** J1: the deep clean (clean://) scans the junk, shows it, and the Clean button deletes the chosen thumbnails. */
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

        button.performClick();
        waitFor(() -> title.getText().toString().startsWith("Freed"));
        System.out.println("J1: " + title.getText());
        assertFalse(thumbnail.exists());
        assertTrue(title.getText().toString(), title.getText().toString().startsWith("Freed"));
    }
}
