package com.fenlerex.screen.recorder.videos.edit.activities;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import app.core.AppNavigator;
import app.core.ProjectHolder;
import com.fenlerex.screen.recorder.andpermission.StoragePermissions;
import com.fenlerex.screen.recorder.videos.edit.activities.crop.CropVideoActivity;
import java.io.File;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The editor hub (M1), opened as the player's edit button opens it: a fresh project for the video, and the crop tab opens the crop screen on it. */
@RunWith(RobolectricTestRunner.class)
public class VideoEditActivityTest {
    @Rule public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void editedVideoStartsAProjectAndTheCropTabOpensCrop() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(StoragePermissions.STORAGE);
        File video = folder.newFile("clip.mp4");

        AppNavigator.openVideoEditWithSource(app, video.getPath(), "player");
        // the permission check runs in the background and starts the hub from the main thread
        for (int i = 0; i < 200 && shadowOf(app).peekNextStartedActivity() == null; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(VideoEditActivity.class.getName(), intent.getComponent().getClassName());
        VideoEditActivity activity = Robolectric.buildActivity(VideoEditActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(video.getPath(), ProjectHolder.get().name);

        activity.onItemClick(1005, 0, null);
        Intent crop = shadowOf(activity).getNextStartedActivity();
        assertEquals(CropVideoActivity.class.getName(), crop.getComponent().getClassName());
        assertEquals(video.getPath(), crop.getStringExtra("extra_video_path"));
    }
}
