package com.fenlerex.screen.recorder.media;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.SurfaceTexture;
import android.media.MediaCodecInfo;
import android.media.MediaCrypto;
import android.media.MediaFormat;
import android.media.MediaMetadataRetriever;
import android.os.Looper;
import android.view.Surface;
import android.view.View;
import app.core.ViewIds;
import com.fenlerex.screen.recorder.media.mp4parser.MP4ParserTest;
import java.io.File;
import java.lang.ref.WeakReference;
import java.nio.ByteBuffer;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.MediaCodecInfoBuilder;
import org.robolectric.shadows.ShadowMediaCodec;
import org.robolectric.shadows.ShadowMediaCodecList;
import org.robolectric.shadows.ShadowMediaExtractor;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSurface;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

/** Grabbing a frame of a recording at a time position, scaled to the asked short side. */
@RunWith(RobolectricTestRunner.class)
public class VideoThumbGrabberTest {
    @Rule public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void grabsAFrameScaledToTheShortSide() throws Exception {
        File clip = hostDecodes(MP4ParserTest.writeClip(new File(folder.getRoot(), "clip.mp4"), 100), 4000);
        VideoThumbGrabber grabber = new VideoThumbGrabber();
        grabber.setGrabMaxSmallWidth(120);
        grabber.setDataSource(clip.getPath());
        // the frame reaches the grabber's surface through the main looper, as the host posts it
        ExecutorService thread = Executors.newSingleThreadExecutor();
        Future<Bitmap> frame = thread.submit(() -> grabber.getThumbnailAt(2_000_000, false));
        while (!frame.isDone()) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        Bitmap bitmap = frame.get(1, TimeUnit.SECONDS);
        grabber.releaseThumbGrabber();
        thread.shutdown();
        // 320x240 with its short side at 120 is 160x120, aligned to 16: 160x128
        assertNotNull(bitmap);
        assertEquals(160, bitmap.getWidth());
        assertEquals(128, bitmap.getHeight());
    }

    /**
     * Lets the host play and decode a clip of the given length written by {@link MP4ParserTest#writeClip(File, int)}
     * (40 ms a frame): its metadata, extractor track, an AVC decoder that hands each frame to the output surface,
     * and the media player.
     */
    public static File hostDecodes(File clip, int durationMs) {
        DataSource source = DataSource.toDataSource(clip.getPath());
        ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_DURATION, String.valueOf(durationMs));
        ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "320");
        ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "240");
        ShadowMediaPlayer.addMediaInfo(source, new ShadowMediaPlayer.MediaInfo(durationMs, 0));
        MediaFormat avc = MediaFormat.createVideoFormat("video/avc", 320, 240);
        ShadowMediaExtractor.addTrack(source, avc, new byte[12_000]);
        ShadowMediaCodecList.addCodec(MediaCodecInfoBuilder.newBuilder().setName("fake.avc.decoder").setIsEncoder(false)
                .setCapabilities(MediaCodecInfoBuilder.CodecCapabilitiesBuilder.newBuilder().setMediaFormat(avc)
                        .setColorFormats(new int[]{MediaCodecInfo.CodecCapabilities.COLOR_FormatSurface}).build()).build());
        ShadowMediaCodec.addDecoder("fake.avc.decoder", new ShadowMediaCodec.CodecConfig(4096, 4096, new ShadowMediaCodec.CodecConfig.Codec() {
            private Surface surface;

            @Override public void onConfigured(MediaFormat format, Surface surface, MediaCrypto crypto, int flags) {
                this.surface = surface;
            }

            @Override public void process(ByteBuffer in, ByteBuffer out) {
                out.put(in);
                if (surface != null) {
                    // what the platform does when a decoded frame is queued to a SurfaceTexture's surface
                    SurfaceTexture texture = ((ShadowSurface) Shadow.extract(surface)).getSurfaceTexture();
                    ReflectionHelpers.callStaticMethod(SurfaceTexture.class, "postEventFromNative",
                            ReflectionHelpers.ClassParameter.from(WeakReference.class, new WeakReference<>(texture)));
                }
            }
        }));
        return clip;
    }

    /** Runs the main looper until an editor screen's video is loaded (or it closes), then draws one frame of it, as the display would. */
    public static void waitUntilLoaded(Activity activity) throws InterruptedException {
        View loading = activity.findViewById(ViewIds.edit_video_loading);
        for (int i = 0; i < 2000 && !activity.isFinishing() && loading.getVisibility() == View.VISIBLE; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        View decor = activity.getWindow().getDecorView();
        decor.draw(new Canvas(Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888)));
        shadowOf(Looper.getMainLooper()).idle();
    }
}
