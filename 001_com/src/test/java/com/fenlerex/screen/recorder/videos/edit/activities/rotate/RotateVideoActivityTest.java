package com.fenlerex.screen.recorder.videos.edit.activities.rotate;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.os.Looper;
import app.core.ProjectHolder;
import app.core.ViewIds;
import com.pelvorix.android.pop.R;
import java.io.File;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;

/** The rotate tool: two taps on rotate, then save, leave a half turn in the edit project. */
@RunWith(RobolectricTestRunner.class)
public class RotateVideoActivityTest {
    @Rule public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void twoQuarterTurnsAreSavedAsTheProjectRotation() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        File video = folder.newFile("clip.mp4");
        ShadowMediaMetadataRetriever.addMetadata(video.getPath(), MediaMetadataRetriever.METADATA_KEY_DURATION, "3000");
        ShadowMediaMetadataRetriever.addMetadata(video.getPath(), MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "320");
        ShadowMediaMetadataRetriever.addMetadata(video.getPath(), MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "240");
        ProjectHolder.reset();

        RotateVideoActivity.start(app, video.getPath());
        Intent started = shadowOf(app).getNextStartedActivity();
        Activity activity = Robolectric.buildActivity(RotateVideoActivity.class, started).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        activity.findViewById(R.id.durec_rotate_btn).performClick();
        activity.findViewById(R.id.durec_rotate_btn).performClick();
        activity.findViewById(ViewIds.durec_save).performClick();

        assertEquals(180, ProjectHolder.get().rotationInfo.rotation);
    }
}
