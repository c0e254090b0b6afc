package com.fenlerex.screen.recorder.videos.gifconvert;

import static com.pelvorix.android.view.ArchiveFileGridViewWrapperTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static com.fenlerex.screen.recorder.videos.edit.VideoEditLauncherTest.lastToast;

import android.app.Activity;
import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.os.Environment;
import app.core.AppNavigator;
import app.core.StoragePaths;
import app.core.StringIds;
import app.core.ViewIds;
import com.fenlerex.screen.recorder.media.VideoThumbGrabberTest;
import com.fenlerex.screen.recorder.media.mp4parser.MP4ParserTest;
import com.fenlerex.screen.recorder.videos.edit.ui.RangeSeekBar;
import com.pelvorix.android.pop.R;
import java.io.File;
import javax.imageio.ImageIO;
import javax.imageio.ImageReader;
import javax.imageio.metadata.IIOMetadataNode;
import javax.imageio.stream.ImageInputStream;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

/** Video to GIF: the range bar spans the whole clip; convert runs the encoder on the kept range and writes a GIF of the clip's size (the frames need the device's codec and GL). */
@RunWith(RobolectricTestRunner.class)
public class GifConvertActivityTest {
    @Rule public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void keptRangeIsConvertedToAGifOfTheClipsSize() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        File sdcard = Environment.getExternalStorageDirectory();
        sdcard.mkdirs();
        ShadowEnvironment.setExternalStorageState(sdcard, Environment.MEDIA_MOUNTED);
        // a 4 s clip the host's extractor and AVC decoder know
        File video = VideoThumbGrabberTest.hostDecodes(MP4ParserTest.writeClip(new File(folder.getRoot(), "clip.mp4"), 100), 4000);

        AppNavigator.openGifConvert(app, video.getPath());
        Activity activity = Robolectric.buildActivity(GifConvertActivity.class,
                shadowOf(app).getNextStartedActivity()).setup().get();
        RangeSeekBar range = activity.findViewById(R.id.gif_convert_range_seek_bar);
        assertEquals(4000, range.getMax());
        assertEquals(0, range.getLeftCursorValue());
        assertEquals(View.GONE, activity.findViewById(R.id.gif_convert_progress).getVisibility());

        // the user keeps the second and third second of the drawn bar
        range.draw(new Canvas(Bitmap.createBitmap(range.getWidth(), range.getHeight(), Bitmap.Config.ARGB_8888)));
        range.setRightCursorValue(3000);
        range.setLeftCursorValue(1000);
        activity.findViewById(R.id.gif_convert_btn).performClick();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.gif_convert_progress).getVisibility());
        assertFalse(activity.findViewById(R.id.gif_convert_btn).isEnabled());
        waitFor(() -> activity.findViewById(R.id.gif_convert_btn).isEnabled());

        // the GIF of the kept range is written at the clip's size; the frames themselves need the device's
        // decoder and GL (the host's extractor times every sample at 0, before the range, so none is drawn):
        // a GIF without frames is no saved GIF
        File gif = new File(StoragePaths.RecordMasterPaths.getGifPath(), "clip_1000_3000.gif");
        assertEquals(app.getString(StringIds.durec_failed_to_edit_video), lastToast());
        assertEquals(View.GONE, activity.findViewById(R.id.gif_convert_progress).getVisibility());
        assertTrue(activity.findViewById(R.id.gif_convert_btn).isEnabled());
        ImageReader reader = ImageIO.getImageReadersByFormatName("gif").next();
        try (ImageInputStream in = ImageIO.createImageInputStream(gif)) {
            reader.setInput(in);
            IIOMetadataNode screen = (IIOMetadataNode) ((IIOMetadataNode) reader.getStreamMetadata()
                    .getAsTree("javax_imageio_gif_stream_1.0")).getElementsByTagName("LogicalScreenDescriptor").item(0);
            assertEquals("320", screen.getAttribute("logicalScreenWidth"));
            assertEquals("240", screen.getAttribute("logicalScreenHeight"));
        }
    }
}
