package com.fenlerex.screen.recorder.videos.edit.activities.trim;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.os.Looper;
import android.widget.TextView;
import app.core.AppContextHolder;
import app.core.ProjectHolder;
import app.core.StringRes2;
import app.core.ViewIds;
import java.io.File;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

/** Trimming a video (M2), started as the editor hub starts it, up to the thumbnail decoder the host lacks. */
@RunWith(RobolectricTestRunner.class)
public class TrimVideoActivityTest {
    @Rule public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void clipTheHostCannotDecodeClosesTheScreenWithoutTrim() throws Exception {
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
        // the thumbnail strip needs the host's video decoder and a GL surface, which Robolectric lacks:
        // the screen's own check reports the clip as not editable and closes, leaving the project alone
        for (int i = 0; i < 200 && !activity.isFinishing(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
        assertEquals(app.getString(StringRes2.durec_failed_to_edit_video), 
                ((TextView) ShadowToast.getLatestToast().getView().findViewById(ViewIds.durec_toast_msg)).getText().toString());
        assertNull(ProjectHolder.get().trimInfo);
    }
}
