package com.pelvorix.android.pop.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.gesture.Gesture;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.pelvorix.android.pop.AppStorage;
import com.pelvorix.android.pop.FexApplication;
import com.pelvorix.android.pop.R;
import com.pelvorix.android.ui.guesture.ESGesturePanel;
import com.pelvorix.android.pop.view.FileExplorerActivity;
import com.pelvorix.android.ui.guesture.GestureLibrary;
import com.pelvorix.android.ui.guesture.GestureNameFormatter;

import java.io.File;
import java.util.concurrent.TimeUnit;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** A gesture drawn in the prompt is stored for the folder shown (else the home page) and recognised; the same one again is refused. */
@RunWith(RobolectricTestRunner.class)
@Config(application = FexApplication.class)
public class GestureManageActivityTest {

    /** Draws an L on the prompt's panel, as a finger would, and lets the panel finish it. */
    private static void drawL(Dialog prompt) {
        ESGesturePanel panel = prompt.findViewById(R.id.apanel);
        long down = SystemClock.uptimeMillis();
        float[][] points = {{20, 20}, {20, 60}, {20, 100}, {20, 140}, {20, 180}, {60, 180}, {100, 180}, {140, 180}};
        for (int i = 0; i < points.length; i++) {
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == points.length - 1 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            panel.dispatchTouchEvent(MotionEvent.obtain(down, down + i * 20, action, points[i][0], points[i][1], 0));
        }
        shadowOf(Looper.getMainLooper()).idleFor(2, TimeUnit.SECONDS);
    }

    @Test
    public void recordRecogniseAndDelete() {
        // the app's folder is fixed when AppStorage is first loaded, under an earlier test's storage
        new File(AppStorage.basePath).getParentFile().mkdirs();
        GestureManageActivity screen = Robolectric.buildActivity(GestureManageActivity.class).setup().get();
        ((CheckBox) screen.findViewById(R.id.gesture)).setChecked(true);

        screen.findViewById(R.id.btn_add).performClick();
        Dialog prompt = ShadowDialog.getLatestDialog();
        drawL(prompt);
        assertTrue(!prompt.isShowing());
        // stored for the folder the explorer shows, or the home page when no explorer is open
        FileExplorerActivity explorer = FileExplorerActivity.getInstance();
        String name = explorer == null || explorer.getCurrentPath() == null ? "#home_page#" : explorer.getCurrentPath();
        Gesture gesture = GestureLibrary.getGesture(name);
        assertEquals(name, GestureLibrary.recognize(gesture));
        ListView list = screen.findViewById(R.id.ListView);
        assertEquals(GestureNameFormatter.getDescription(screen, name),
                ((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.text)).getText().toString());

        screen.findViewById(R.id.btn_add).performClick();
        prompt = ShadowDialog.getLatestDialog();
        drawL(prompt);
        assertTrue(prompt.isShowing());
        assertEquals("This gesture is already in use. Draw another one.", ShadowToast.getTextOfLatestToast());
        prompt.dismiss();

        list.getAdapter().getView(0, null, list).findViewById(R.id.mask).performClick();
        assertEquals(0, list.getAdapter().getCount());
        assertNull(GestureLibrary.recognize(gesture));
    }
}
