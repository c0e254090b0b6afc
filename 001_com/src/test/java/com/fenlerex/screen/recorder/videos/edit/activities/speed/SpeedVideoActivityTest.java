package com.fenlerex.screen.recorder.videos.edit.activities.speed;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.widget.TextView;
import app.core.AppContextHolder;
import app.core.ProjectHolder;
import app.core.StringRes2;
import app.core.ViewIds;
import com.fenlerex.screen.recorder.media.mp4parser.MP4ParserTest;
import java.io.File;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.util.DataSource;

/** Speed screen (M4) started as the editor starts it: it opens on the video with the speed tools (up to the thumbnail decoder, which the host lacks). */
@RunWith(RobolectricTestRunner.class)
public class SpeedVideoActivityTest {
    @Test
    public void opensOnTheVideoWithSpeedTools() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // as the host app sets the editor up; its remote config holds no cloud fonts
        AppContextHolder.init(new AppContextHolder.VideoEditorBuilder().setContext(app).setSupportPremium(false).setTrackingEnabled(false)
                .setEventReporter(new AppContextHolder.VideoEditorMarker() { })
                .setPaymentUi(new AppContextHolder.FileChooserProvider() {
                    @Override public String getString(int key) { return null; }
                    @Override public void startPayment(android.app.Activity activity, AppContextHolder.FileSelectionCallback callback) { }
                }));
        File video = MP4ParserTest.writeClip(new File(app.getCacheDir(), "clip.mp4"));
        DataSource source = DataSource.toDataSource(video.getAbsolutePath());
        ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_DURATION, "440");
        ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "320");
        ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "240");
        ProjectHolder.reset();

        SpeedVideoActivity.start(app, video.getAbsolutePath());
        Intent intent = shadowOf(app).getNextStartedActivity();
        SpeedVideoActivity activity = Robolectric.buildActivity(SpeedVideoActivity.class, intent).setup().get();

        assertEquals(app.getString(StringRes2.durec_edit_speed),
                ((TextView) activity.findViewById(ViewIds.durec_title)).getText().toString());
        // the speed tool panel is in, with its button to change a segment's speed
        assertEquals(app.getString(StringRes2.durec_edit_change_speed),
                ((TextView) activity.findViewById(ViewIds.left_btn)).getText().toString());
        // the host has no video decoder for the thumbnail strip, so the screen stops after this point
    }
}
