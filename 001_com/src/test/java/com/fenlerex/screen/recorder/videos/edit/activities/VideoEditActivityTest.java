package com.fenlerex.screen.recorder.videos.edit.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static com.fenlerex.screen.recorder.videos.edit.VideoEditLauncherTest.lastToast;

import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.media.MediaFormat;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import app.core.PremiumManager;
import app.core.ProjectHolder;
import app.core.StoragePaths;
import app.core.VideoEditPlayerInfo;
import app.core.ViewIds;
import com.fenlerex.screen.recorder.media.mp4parser.MP4ParserTest;
import com.fenlerex.screen.recorder.videos.edit.activities.bgpicture.AddBGPictureActivity;
import com.fenlerex.screen.recorder.videos.edit.activities.crop.CropVideoActivity;
import com.pelvorix.android.pop.R;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaExtractor;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

/**
 * The editor hub: the crop tab opens the crop screen on the video (a square crop is a square on the video), the
 * background tab opens unless the cropped and turned video shows landscape, and Save renders the project.
 */
@RunWith(RobolectricTestRunner.class)
public class VideoEditActivityTest {
    @Rule public TemporaryFolder folder = new TemporaryFolder();

    @After
    public void unpaid() {
        PremiumManager.getInstance().setPremium(false);
    }

    @Test
    public void savingACroppedVideoShowsProgressThenTheRenderFailureOfAHostWithoutCodecs() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        File sdcard = Environment.getExternalStorageDirectory();
        sdcard.mkdirs();
        ShadowEnvironment.setExternalStorageState(sdcard, Environment.MEDIA_MOUNTED);
        // a paid user: the crop save is premium
        PremiumManager.getInstance().setPremium(true);
        File video = folder.newFile("clip.mp4");
        Files.write(video.toPath(), new byte[4096]);
        // what the host's media framework reads from it: 3 s of 320x240 AVC
        ShadowMediaMetadataRetriever.addMetadata(video.getPath(), MediaMetadataRetriever.METADATA_KEY_DURATION, "3000");
        ShadowMediaExtractor.addTrack(DataSource.toDataSource(video.getPath()),
                MediaFormat.createVideoFormat(MediaFormat.MIMETYPE_VIDEO_AVC, 320, 240), new byte[16]);

        VideoEditActivity.start(app, video.getPath(), "player");
        ActivityController<VideoEditActivity> hub = Robolectric.buildActivity(VideoEditActivity.class,
                shadowOf(app).getNextStartedActivity()).setup();
        idleUntil(() -> hub.get().findViewById(ViewIds.edit_video_loading).getVisibility() == View.GONE);
        // the player's full-screen button shows
        assertNotNull(((ImageView) hub.get().findViewById(ViewIds.edit_media_controller_full_screen)).getDrawable());
        hub.get().onItemClick(1005, 0, null);
        hub.pause().stop();
        CropVideoActivity crop = openCrop(hub.get());
        // the player's play button shows before anything plays
        assertNotNull(((ImageView) crop.findViewById(ViewIds.edit_media_controller_play_btn)).getDrawable());
        // the ratio buttons show: the tapped one turns to its selected look
        // no background picture: the crop box covers the video, not a 16:9 background box
        assertEquals(View.GONE, crop.findViewById(ViewIds.durec_video_bg_container).getVisibility());
        View square = crop.findViewById(ViewIds.durec_crop_ratio_1_1_btn);
        Drawable normal = square.getBackground();
        assertTrue(normal != null && square.getWidth() > 0);
        square.performClick();
        assertTrue(square.getBackground() != null && square.getBackground() != normal);
        crop.findViewById(ViewIds.durec_save).performClick();
        hub.restart().start().resume();
        assertEquals(2, ProjectHolder.get().cropInfo.ratioType);
        // a square on the video, not on the player's whole area
        RectF square11 = ProjectHolder.get().cropInfo.cropRect;
        assertEquals(0.125f, square11.left, 0.01f);
        assertEquals(0f, square11.top, 0.01f);
        assertEquals(0.875f, square11.right, 0.01f);
        assertEquals(1f, square11.bottom, 0.01f);

        hub.get().findViewById(ViewIds.durec_save).performClick();
        View progress = hub.get().findViewById(ViewIds.share_cutting_cancel);
        assertTrue(progress.isShown());
        // the ring draws itself with the window: its centred label tells the progress
        TextView ringLabel = (TextView) ((ViewGroup) hub.get().findViewById(ViewIds.share_cutting_progress)).getChildAt(0);
        hub.get().getWindow().getDecorView().draw(new Canvas(Bitmap.createBitmap(360, 800, Bitmap.Config.ARGB_8888)));
        assertTrue(ringLabel.getText().toString(), ringLabel.getText().toString().matches("\\d+%") && ringLabel.getTextSize() > 0);

        // the render runs in the background; without a decoder/encoder it fails and says so
        idleUntil(() -> ShadowToast.getLatestToast() != null);
        assertEquals(app.getString(R.string.durec_common_video_fail), lastToast());
        assertFalse(progress.isShown());
        assertEquals(0, new File(StoragePaths.VideoEditPaths.getPrimaryPath()).list((dir, name) -> name.endsWith(".mp4")).length);
        assertNull(shadowOf(hub.get()).peekNextStartedActivity());
        assertFalse(hub.get().isFinishing());
    }

    @Test
    public void aLandscapeCropKeepsTheLandscapeIntro() throws Exception {
        PremiumManager.getInstance().setPremium(true);
        ActivityController<VideoEditActivity> hub = openHub(folder.newFile("wide.mp4"), 320, 240);
        VideoEditPlayerInfo project = ProjectHolder.get();
        project.introAndOutroInfo = new VideoEditPlayerInfo.IntroAndOutroInfo();
        project.introAndOutroInfo.introInfo = new VideoEditPlayerInfo.IntroOutroInfo();
        project.introAndOutroInfo.introInfo.portrait = false;
        ProjectHolder.save(project);
        hub.get().onItemClick(1005, 0, null);
        CropVideoActivity crop = openCrop(hub.get());
        crop.findViewById(ViewIds.durec_crop_ratio_16_9_btn).performClick();
        crop.findViewById(ViewIds.durec_save).performClick();
        assertEquals(5, ProjectHolder.get().cropInfo.ratioType);
        assertNotNull(ProjectHolder.get().introAndOutroInfo);
    }

    /** Opens the crop screen the hub started, once its 320x240 clip has laid out. */
    private static CropVideoActivity openCrop(VideoEditActivity hub) throws InterruptedException {
        List<MediaPlayer> players = new ArrayList<>();
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
        CropVideoActivity crop = Robolectric.buildActivity(CropVideoActivity.class,
                shadowOf(hub).getNextStartedActivity()).setup().get();
        // the host's player tells the clip's size: the video view fits itself to the 4:3 frame
        idleUntil(() -> !players.isEmpty());
        for (MediaPlayer player : players) {
            MediaPlayer.OnVideoSizeChangedListener sizeListener = ReflectionHelpers.getField(player, "mOnVideoSizeChangedListener");
            if (sizeListener != null) {
                sizeListener.onVideoSizeChanged(player, 320, 240);
            }
        }
        View videoView = crop.findViewById(ViewIds.video_view);
        idleUntil(() -> videoView.getWidth() > 0 && Math.abs(videoView.getWidth() * 3 - videoView.getHeight() * 4) < 4);
        return crop;
    }

    @Test
    public void theBackgroundTabOpensOnASquareOrTurnedPortraitCropAndRefusesALandscapeClip() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // a 480x854 clip cropped 1:1 (480x480): the video view is square and the background screen opens
        View square = backgroundTabOn(480, 854, new RectF(0, 187f / 854, 1, 667f / 854), 0, 1f);
        assertEquals(square.getWidth(), square.getHeight());
        assertEquals(AddBGPictureActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        // cropped 16:9 (480x270) then turned once: a 270x480 portrait view, and the screen opens
        View turned = backgroundTabOn(480, 854, new RectF(0, 292f / 854, 1, 562f / 854), 90, 270f / 480);
        assertEquals(270f / 480, turned.getWidth() / (float) turned.getHeight(), 0.01f);
        assertEquals(AddBGPictureActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        // an 854x480 landscape clip is refused
        backgroundTabOn(854, 480, null, 0, 854f / 480);
        assertNull(shadowOf(app).getNextStartedActivity());
        assertEquals(app.getString(R.string.durec_not_support_horizontal_videos), lastToast());
    }

    @Test
    public void playAfterPauseGoesOnFromWhereThePreviewStopped() throws Exception {
        VideoEditActivity hub = openHub(folder.newFile("play.mp4"), 320, 240).get();
        View play = hub.findViewById(ViewIds.edit_media_controller_play_btn);
        play.performClick();
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(1500));
        play.performClick();
        int paused = hub.getPlayer().getCurrentPosition();
        assertTrue("paused at " + paused, paused >= 1000);
        play.performClick();
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
        assertTrue("resumed at " + hub.getPlayer().getCurrentPosition(), hub.getPlayer().getCurrentPosition() >= paused);
    }

    /**
     * Opens the hub on a clip whose player tells that size, with the crop (fractions of the frame) and
     * turn in the project as their screens leave it; once the video view nears that width to height (or 20 s
     * pass), taps the background tab and returns the view.
     */
    private View backgroundTabOn(int width, int height, RectF crop, int rotation, float shape) throws Exception {
        List<MediaPlayer> players = new ArrayList<>();
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
        ActivityController<VideoEditActivity> hub = openHub(folder.newFile(), width, height);
        VideoEditPlayerInfo project = ProjectHolder.get();
        project.cropInfo = new VideoEditPlayerInfo.CropInfo();
        project.cropInfo.cropRect = crop;
        project.rotationInfo = new VideoEditPlayerInfo.RotationInfo();
        project.rotationInfo.rotation = rotation;
        ProjectHolder.save(project);
        hub.pause().resume();
        View videoView = hub.get().findViewById(ViewIds.video_view);
        for (MediaPlayer player : players) {
            MediaPlayer.OnVideoSizeChangedListener sizeListener = ReflectionHelpers.getField(player, "mOnVideoSizeChangedListener");
            if (sizeListener != null) {
                sizeListener.onVideoSizeChanged(player, width, height);
            }
        }
        idleUntil(() -> videoView.getWidth() > 0 && Math.abs(videoView.getWidth() / (float) videoView.getHeight() - shape) < 0.01f);
        hub.get().onItemClick(1004, 0, null);
        return videoView;
    }

    /**
     * Opens the hub on a portrait clip of 3 s, as the host's media framework would describe it, and taps
     * the tool tab; returns the intent that the tab sent.
     */
    public static Intent openTab(File video, int tab) throws Exception {
        VideoEditActivity hub = openHub(video, 240, 320).get();
        hub.onItemClick(tab, 0, null);
        return shadowOf(hub).getNextStartedActivity();
    }

    /** Opens the hub on a clip of 3 s of that size, as the host's media framework would describe it, once it has loaded. */
    private static ActivityController<VideoEditActivity> openHub(File video, int width, int height) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        MP4ParserTest.writeClip(video);
        DataSource source = DataSource.toDataSource(video.getPath());
        ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_DURATION, "3000");
        ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, String.valueOf(width));
        ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, String.valueOf(height));
        ShadowMediaExtractor.addTrack(source, MediaFormat.createVideoFormat("video/avc", width, height), new byte[1000]);
        ShadowMediaPlayer.setMediaInfoProvider(s -> new ShadowMediaPlayer.MediaInfo(3000, 0));
        ProjectHolder.reset();

        VideoEditActivity.start(app, video.getPath(), "player");
        ActivityController<VideoEditActivity> hub = Robolectric.buildActivity(VideoEditActivity.class, shadowOf(app).getNextStartedActivity()).setup();
        idleUntil(() -> hub.get().findViewById(ViewIds.edit_video_loading).getVisibility() != android.view.View.VISIBLE);
        return hub;
    }

    /** Runs the main looper, frames included, while background work finishes, up to 20 s. */
    public static void idleUntil(java.util.function.BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 1000 && !done.getAsBoolean(); i++) {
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
