package com.pelvorix.android.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.pelvorix.android.pop.R;
import com.pelvorix.fs.FileInfo2;
import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import app.core.DefaultSortConfig;

/** An explorer page lists a folder, folders first, opens a folder on a tap and goes back up. */
@RunWith(RobolectricTestRunner.class)
@Config(application = com.pelvorix.android.pop.FexApplication.class)
public class PathFileViewTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void listsOpensAndGoesUp() throws Exception {
        File root = tmp.getRoot();
        new File(root, "b.txt").createNewFile();
        new File(root, "zdir").mkdir();
        new File(root, "zdir/inner.jpg").createNewFile();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        List<Boolean> done = new ArrayList<>();
        PathFileView page = new PathFileView(activity, new DefaultSortConfig(true), new FileGridViewWrapper.Callbacks() {
            public void onStart() {
            }

            public void onComplete(FileGridViewWrapper w, boolean empty) {
                done.add(empty);
            }
        });
        activity.setContentView(page.getView(), new FrameLayout.LayoutParams(-1, -1));

        page.browseTo(root.getAbsolutePath());
        waitFor(done, 1);
        assertEquals("zdir", page.getItems().get(0).getName());
        assertEquals("b.txt", page.getItems().get(1).getName());

        page.getRecyclerView().measure(1080, 1920);
        page.getRecyclerView().layout(0, 0, 1080, 1920);
        View first = page.getRecyclerView().getChildAt(0);
        assertEquals("zdir", ((TextView) first.findViewById(R.id.item_name)).getText().toString());
        first.performClick();
        waitFor(done, 2);
        assertEquals(new File(root, "zdir").getAbsolutePath(), page.getCurrentPath());
        assertEquals("inner.jpg", page.getItems().get(0).getName());

        assertTrue(page.onBackPressed());
        waitFor(done, 3);
        assertEquals(2, page.getItems().size());
    }

    private static void waitFor(List<Boolean> done, int n) throws InterruptedException {
        for (int i = 0; i < 200 && done.size() < n; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(n, done.size());
    }
}
