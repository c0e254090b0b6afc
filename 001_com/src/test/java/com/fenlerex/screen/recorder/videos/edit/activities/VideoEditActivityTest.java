package com.fenlerex.screen.recorder.videos.edit.activities;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.media.MediaFormat;
import android.media.MediaMetadataRetriever;
import android.os.Looper;
import app.core.AppNavigator;
import app.core.ProjectHolder;
import app.core.ViewIds;
import com.fenlerex.screen.recorder.andpermission.StoragePermissions;
import com.fenlerex.screen.recorder.media.mp4parser.MP4ParserTest;
import com.fenlerex.screen.recorder.videos.edit.activities.crop.CropVideoActivity;
import java.io.File;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaExtractor;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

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

    /**
     * Opens the hub on a portrait clip of 3 s, as the host's media framework would describe it, and taps
     * the tool tab; returns the intent that the tab sent.
     */
    public static Intent openTab(File video, int tab) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        MP4ParserTest.writeClip(video);
        DataSource source = DataSource.toDataSource(video.getPath());
        ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_DURATION, "3000");
        ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "240");
        ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "320");
        ShadowMediaExtractor.addTrack(source, MediaFormat.createVideoFormat("video/avc", 240, 320), new byte[1000]);
        ShadowMediaPlayer.setMediaInfoProvider(s -> new ShadowMediaPlayer.MediaInfo(3000, 0));
        ProjectHolder.reset();

        VideoEditActivity.start(app, video.getPath(), "player");
        VideoEditActivity hub = Robolectric.buildActivity(VideoEditActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
        idleUntil(() -> hub.findViewById(ViewIds.edit_video_loading).getVisibility() != android.view.View.VISIBLE);
        hub.onItemClick(tab, 0, null);
        return shadowOf(hub).getNextStartedActivity();
    }

    /** Runs the main looper, frames included, while background work finishes, up to 4 s. */
    public static void idleUntil(java.util.function.BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(20));
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** As idleUntil, drawing the dialog's window each time once it is attached, as the display would: Robolectric's windows have no surface. */
    public static void drawUntil(android.app.Dialog dialog, java.util.function.BooleanSupplier done) throws InterruptedException {
        android.view.View window = dialog.getWindow().getDecorView();
        android.graphics.Canvas screen = new android.graphics.Canvas(
                android.graphics.Bitmap.createBitmap(360, 800, android.graphics.Bitmap.Config.ARGB_8888));
        idleUntil(() -> {
            if (window.isAttachedToWindow()) {
                window.draw(screen);
            }
            return done.getAsBoolean();
        });
    }
}
