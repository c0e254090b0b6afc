package com.pelvorix.android.ui.navigation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Environment;
import android.os.Looper;
import android.widget.TextView;

import com.pelvorix.android.pop.R;
import com.pelvorix.android.pop.view.FileExplorerActivity;
import com.pelvorix.android.ui.dialog.AppDialog;
import com.pelvorix.android.ui.view.PopMultiWindowGrid;

import java.io.File;
import java.time.Duration;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import com.pelvorix.android.pop.app.ESRingtoneChooserActivityTest;

/** The explorer's windows button opens a tile per window; a tap switches to it, "New window" opens another. */
@RunWith(RobolectricTestRunner.class)
@Config(application = com.pelvorix.android.pop.FexApplication.class)
public class MultiWindowActivityTest {

    private static MultiWindowActivity openWindows(FileExplorerActivity explorer) {
        shadowOf(explorer).clickMenuItem(1001);
        MultiWindowActivity windows = Robolectric.buildActivity(MultiWindowActivity.class,
                shadowOf(explorer).getNextStartedActivity()).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        return windows;
    }

    @Test
    public void switchToAWindowAndAddOne() {
        File folder = new File(Environment.getExternalStorageDirectory(), "Documents");
        folder.mkdirs();
        FileExplorerActivity explorer = Robolectric.buildActivity(FileExplorerActivity.class).setup().get();
        explorer.openWindow(folder.getAbsolutePath());
        assertEquals(1, explorer.getWindowList().getCurrentIndex());

        MultiWindowActivity windows = openWindows(explorer);
        // in portrait a row holds two tiles: its third and fourth show nothing
        android.view.View row = windows.findViewById(R.id.item1);
        assertEquals(android.view.View.GONE, row.findViewById(R.id.grid_item3).getVisibility());
        assertEquals(android.view.View.GONE, row.findViewById(R.id.grid_item4).getVisibility());
        PopMultiWindowGrid first = windows.findViewById(R.id.grid_item1);
        assertEquals(explorer.getWindowList().get(0).getTitle(explorer),
                ((TextView) first.findViewById(R.id.id_7f090b8c)).getText().toString());
        first.findViewById(R.id.id_7f09056d).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, explorer.getWindowList().getCurrentIndex());
        assertTrue(windows.isFinishing());

        windows = openWindows(explorer);
        windows.findViewById(R.id.add_button).performClick();
        AppDialog choice = (AppDialog) ShadowDialog.getLatestDialog();
        ESRingtoneChooserActivityTest.listView(choice.getWindow().getDecorView()).performItemClick(null, 1, 1);
        assertEquals(3, explorer.getWindowList().size());
        assertEquals(Environment.getExternalStorageDirectory().getAbsolutePath(), explorer.getCurrentPath());
    }
}
