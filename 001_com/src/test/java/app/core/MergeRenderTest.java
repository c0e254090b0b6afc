package app.core;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Looper;
import android.widget.LinearLayout;
import com.fenlerex.screen.recorder.player.exo.DuExoGLVideoView;
import com.fenlerex.screen.recorder.videos.merge.ui.ImageViewPlayer;
import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The slideshow preview's timeline: pictures play in turn for their durations, and a position maps to its item. */
@RunWith(RobolectricTestRunner.class)
public class MergeRenderTest {
    @Rule public TemporaryFolder folder = new TemporaryFolder();

    private TimelineItem picture(long id, long durationMs) throws Exception {
        File file = folder.newFile("p" + id + ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(32, 24, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        TimelineItem item = new TimelineItem();
        item.id = id;
        item.type = "image";
        item.path = file.getPath();
        item.setDuration(durationMs);
        return item;
    }

    @Test
    public void picturesPlayInTurnThenStopOnTheFirst() throws Exception {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        LinearLayout root = new LinearLayout(host);
        ImageViewPlayer image = new ImageViewPlayer(host, null);
        root.addView(image, 100, 100);
        root.addView(new DuExoGLVideoView(host, null), 100, 100);
        host.setContentView(root);
        MergeRender render = new MergeRender();
        render.setImageView(image);
        render.setVideoView((DuExoGLVideoView) root.getChildAt(1));
        List<Long> selected = new ArrayList<>();
        render.setSelectListener(item -> selected.add(item.id));
        TimelineItem first = picture(1, 300);
        TimelineItem second = picture(2, 200);
        render.setItems(Arrays.asList(first, second));
        assertEquals(500, render.getTotalDuration());

        render.selectItem(first);
        render.start();
        for (int i = 0; i < 2000 && (selected.size() < 2 || render.getPlayState() != 1); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList(2L, 1L), selected);
        assertEquals(1, render.getPlayState());
    }
}
