package com.fenlerex.screen.recorder.videos.edit.activities.trim;

import static com.pelvorix.android.view.ArchiveFileGridViewWrapperTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static com.fenlerex.screen.recorder.videos.edit.VideoEditLauncherTest.lastToast;

import android.app.Application;
import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import app.core.ProjectHolder;
import app.core.StringIds;
import app.core.ViewIds;
import com.fenlerex.screen.recorder.media.VideoThumbGrabberTest;
import com.fenlerex.screen.recorder.media.mp4parser.MP4ParserTest;
import com.fenlerex.screen.recorder.videos.edit.ui.RangeSeekBar;
import com.fenlerex.screen.recorder.videos.edit.activities.VideoEditActivityTest;
import java.io.File;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.util.DataSource;

/** Trimming a video, started as the editor hub starts it: the dragged range to keep or to cut out goes into the project; a clip that can't be read closes the screen. */
@RunWith(RobolectricTestRunner.class)
public class TrimVideoActivityTest {
    @Rule public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void draggedRangeIsStoredAsTheProjectsTrim() throws Exception {
        // the hub's Trim tab opens this screen in its trim mode, "Remove middle" in the other
        assertEquals(1, VideoEditActivityTest.openTab(folder.newFile("hub.mp4"), 1001).getIntExtra("mode", -1));
        assertEquals(0, VideoEditActivityTest.openTab(folder.newFile("hub2.mp4"), 1000).getIntExtra("mode", -1));
        TrimVideoActivity activity = open(1);
        RangeSeekBar bar = activity.findViewById(ViewIds.trim_range_seek_bar);
        assertEquals(4000, bar.getRightCursorValue());
        // the user drags the left handle a quarter of the way in and taps OK
        int start = dragLeftHandleAQuarterIn(bar);
        activity.findViewById(ViewIds.durec_save).performClick();

        assertTrue(activity.isFinishing());
        assertTrue("start " + start, start > 900 && start < 1300);
        assertEquals(start, ProjectHolder.get().trimInfo.startTime);
        assertEquals(4000, ProjectHolder.get().trimInfo.endTime);
    }

    @Test
    public void cutOutRangeMustLeaveASecondOfVideo() throws Exception {
        TrimVideoActivity activity = open(0);
        RangeSeekBar bar = activity.findViewById(ViewIds.trim_range_seek_bar);
        // the range to cut out starts as the whole clip: OK is refused
        activity.findViewById(ViewIds.durec_save).performClick();
        assertFalse(activity.isFinishing());
        assertEquals(RuntimeEnvironment.getApplication().getString(StringIds.durec_subtitle_duration_limit_prompt),
                lastToast());

        // with the first second or so kept, the cut goes into the project
        int start = dragLeftHandleAQuarterIn(bar);
        activity.findViewById(ViewIds.durec_save).performClick();
        assertTrue(activity.isFinishing());
        assertEquals(start, ProjectHolder.get().removeMidInfo.startTime);
        assertEquals(4000, ProjectHolder.get().removeMidInfo.endTime);
        assertNull(ProjectHolder.get().trimInfo);
    }

    private TrimVideoActivity open(int mode) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ProjectHolder.reset();
        File video = VideoThumbGrabberTest.hostDecodes(MP4ParserTest.writeClip(folder.newFile("clip.mp4"), 100), 4000);
        TrimVideoActivity.launch(app, video.getPath(), mode);
        TrimVideoActivity activity = Robolectric.buildActivity(TrimVideoActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
        VideoThumbGrabberTest.waitUntilLoaded(activity);
        return activity;
    }

    private static int dragLeftHandleAQuarterIn(RangeSeekBar bar) {
        long now = SystemClock.uptimeMillis();
        int x = bar.getLeftCursorX() - 5;
        bar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, 10, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, x + bar.getWidth() / 4, 10, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x + bar.getWidth() / 4, 10, 0));
        return bar.getLeftCursorValue();
    }

    @Test
    public void fileThatIsNoVideoClosesTheScreenWithoutTrim() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ProjectHolder.reset();
        File video = folder.newFile("clip.mp4");
        ShadowMediaMetadataRetriever.addMetadata(DataSource.toDataSource(video.getPath()),
                MediaMetadataRetriever.METADATA_KEY_DURATION, "10000");

        TrimVideoActivity.launch(app, video.getPath(), 1);
        Intent intent = shadowOf(app).getNextStartedActivity();
        TrimVideoActivity activity = Robolectric.buildActivity(TrimVideoActivity.class, intent).setup().get();
        // an empty file has no movie box: the screen's own check reports it as not editable and closes, leaving the project alone
        waitFor(() -> activity.isFinishing());
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
        assertEquals(app.getString(StringIds.durec_failed_to_edit_video), 
                lastToast());
        assertNull(ProjectHolder.get().trimInfo);
    }
}
