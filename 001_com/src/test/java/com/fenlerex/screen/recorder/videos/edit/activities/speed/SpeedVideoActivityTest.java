package com.fenlerex.screen.recorder.videos.edit.activities.speed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.widget.SeekBar;
import android.widget.TextView;
import app.core.PremiumManager;
import app.core.ProjectHolder;
import app.core.StringIds;
import app.core.VideoEditPlayerInfo;
import app.core.ViewIds;
import com.fenlerex.screen.recorder.media.mp4parser.MP4ParserTest;
import com.fenlerex.screen.recorder.media.VideoThumbGrabberTest;
import java.io.File;
import java.util.ArrayList;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** Speed screen started as the editor starts it: a speed set on the clip's timeline goes into the project. */
@RunWith(RobolectricTestRunner.class)
public class SpeedVideoActivityTest {
    @After
    public void unpaid() {
        PremiumManager.getInstance().setPremium(false);
    }

    @Test
    public void speedSetOnTheTimelineIsStoredInTheProject() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // a paid user: the speed save is premium
        PremiumManager.getInstance().setPremium(true);
        File video = VideoThumbGrabberTest.hostDecodes(MP4ParserTest.writeClip(new File(app.getCacheDir(), "clip.mp4"), 100), 4000);
        ProjectHolder.reset();

        SpeedVideoActivity.start(app, video.getAbsolutePath());
        Intent intent = shadowOf(app).getNextStartedActivity();
        SpeedVideoActivity activity = Robolectric.buildActivity(SpeedVideoActivity.class, intent).setup().get();
        VideoThumbGrabberTest.waitUntilLoaded(activity);
        assertEquals(app.getString(StringIds.durec_edit_speed),
                ((TextView) activity.findViewById(ViewIds.durec_title)).getText().toString());

        // the user taps "change speed", slides to 1.5x, confirms the range the dialog offers and taps OK
        activity.findViewById(ViewIds.left_btn).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((SeekBar) dialog.findViewById(ViewIds.speed_seek_bar)).setProgress(75);
        dialog.findViewById(ViewIds.pos_btn).performClick();
        activity.findViewById(ViewIds.durec_save).performClick();

        assertTrue(activity.isFinishing());
        VideoEditPlayerInfo.SpeedItem speed = ProjectHolder.get().speedInfo.speeds.get(0);
        assertEquals(1.5f, speed.speed, 0.001f);
        assertEquals(0, speed.startTime);
        assertEquals(4000, speed.endTime);
    }

    @Test
    public void aSavedRangeCoveringAnEarlierOneIsDroppedOnOpening() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        PremiumManager.getInstance().setPremium(true);
        File video = VideoThumbGrabberTest.hostDecodes(MP4ParserTest.writeClip(new File(app.getCacheDir(), "clip.mp4"), 100), 4000);
        ProjectHolder.reset();
        VideoEditPlayerInfo project = ProjectHolder.get();
        project.speedInfo = new VideoEditPlayerInfo.SpeedInfo();
        project.speedInfo.speeds = new ArrayList<>();
        for (long[] range : new long[][] {{1000, 2000}, {0, 3000}}) {
            VideoEditPlayerInfo.SpeedItem item = new VideoEditPlayerInfo.SpeedItem();
            item.speed = 0.5f;
            item.startTime = range[0];
            item.endTime = range[1];
            project.speedInfo.speeds.add(item);
        }
        ProjectHolder.save(project);

        SpeedVideoActivity.start(app, video.getAbsolutePath());
        SpeedVideoActivity activity = Robolectric.buildActivity(SpeedVideoActivity.class,
                shadowOf(app).getNextStartedActivity()).setup().get();
        VideoThumbGrabberTest.waitUntilLoaded(activity);
        activity.findViewById(ViewIds.durec_save).performClick();

        assertEquals(1, ProjectHolder.get().speedInfo.speeds.size());
        assertEquals(1000, ProjectHolder.get().speedInfo.speeds.get(0).startTime);
    }
}
