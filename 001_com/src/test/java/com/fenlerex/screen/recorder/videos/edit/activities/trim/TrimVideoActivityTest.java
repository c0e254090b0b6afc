package com.fenlerex.screen.recorder.videos.edit.activities.trim;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.os.Looper;
import app.core.AppContextHolder;
import app.core.ProjectHolder;
import app.core.VideoEditPlayerInfo;
import app.core.ViewIds;
import com.fenlerex.screen.recorder.videos.edit.ui.RangeSeekBar;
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

/** Trimming a video (M2): the range bar spans the clip's 10 s; a kept range of 2-6 s, then Save, lands in the project. */
@RunWith(RobolectricTestRunner.class)
public class TrimVideoActivityTest {
    @Rule public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void keptRangeThenSaveStoresTheTrimInTheProject() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AppContextHolder.init(new AppContextHolder.VideoEditorBuilder().setContext(app)
                .setSupportPremium(false).setTrackingEnabled(false).setEventReporter(new AppContextHolder.VideoEditorMarker() { }));
        ProjectHolder.reset();
        File video = folder.newFile("clip.mp4");
        ShadowMediaMetadataRetriever.addMetadata(DataSource.toDataSource(video.getPath()),
                MediaMetadataRetriever.METADATA_KEY_DURATION, "10000");

        TrimVideoActivity.launch(app, video.getPath(), 1);
        Intent intent = shadowOf(app).getNextStartedActivity();
        TrimVideoActivity activity = Robolectric.buildActivity(TrimVideoActivity.class, intent).setup().get();
        RangeSeekBar bar = activity.findViewById(ViewIds.trim_range_seek_bar);
        for (int i = 0; i < 200 && bar.getMax() == 0; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(10000, bar.getMax());

        bar.setLeftCursorValue(2000);
        bar.setRightCursorValue(6000);
        activity.findViewById(ViewIds.durec_save).performClick();

        VideoEditPlayerInfo.TrimInfo trim = ProjectHolder.get().trimInfo;
        assertEquals(2000, trim.startTime);
        assertEquals(6000, trim.endTime);
    }
}
