package com.fenlerex.screen.recorder.videos.edit.activities.crop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import app.core.PremiumManager;
import app.core.ProjectHolder;
import app.core.VideoEditPlayerInfo;
import app.core.ViewIds;
import java.io.File;
import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Cropping a video (M3): the 1:1 ratio, then Save, stores the square crop in the project. */
@RunWith(RobolectricTestRunner.class)
public class CropVideoActivityTest {
    @Rule public TemporaryFolder folder = new TemporaryFolder();

    @After
    public void unpaid() {
        PremiumManager.getInstance().setPremium(false);
    }

    @Test
    public void squareRatioThenSaveStoresTheCropInTheProject() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // a paid user: the save is premium
        PremiumManager.getInstance().setPremium(true);
        ProjectHolder.reset();
        File video = folder.newFile("clip.mp4");

        CropVideoActivity.start(app, video.getPath());
        Intent intent = shadowOf(app).getNextStartedActivity();
        CropVideoActivity activity = Robolectric.buildActivity(CropVideoActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        activity.findViewById(ViewIds.durec_crop_ratio_1_1_btn).performClick();
        activity.findViewById(ViewIds.durec_save).performClick();

        VideoEditPlayerInfo.CropInfo crop = ProjectHolder.get().cropInfo;
        assertEquals(2, crop.ratioType);
        assertTrue(activity.isFinishing());
    }
}
