package com.fenlerex.screen.recorder.videos.gifconvert;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.media.MediaMetadataRetriever;
import android.view.View;
import android.os.Environment;
import app.core.AppNavigator;
import com.fenlerex.screen.recorder.videos.edit.ui.RangeSeekBar;
import com.pelvorix.android.pop.R;
import java.io.File;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;

/** Video to GIF (M13): the range bar spans the whole clip, and convert starts the encoder with its progress shown (the GL/codec encoding itself can't run on the host). */
@RunWith(RobolectricTestRunner.class)
public class GifConvertActivityTest {
    @Rule public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void wholeClipIsOfferedAndConvertStartsTheEncoder() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        File sdcard = Environment.getExternalStorageDirectory();
        sdcard.mkdirs();
        ShadowEnvironment.setExternalStorageState(sdcard, Environment.MEDIA_MOUNTED);
        File video = folder.newFile("clip.mp4");
        ShadowMediaMetadataRetriever.addMetadata(video.getPath(), MediaMetadataRetriever.METADATA_KEY_DURATION, "4000");
        ShadowMediaMetadataRetriever.addMetadata(video.getPath(), MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "320");
        ShadowMediaMetadataRetriever.addMetadata(video.getPath(), MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "240");

        AppNavigator.openGifConvert(app, video.getPath());
        Activity activity = Robolectric.buildActivity(GifConvertActivity.class,
                shadowOf(app).getNextStartedActivity()).setup().get();
        RangeSeekBar range = activity.findViewById(R.id.gif_convert_range_seek_bar);
        assertEquals(4000, range.getMax());
        assertEquals(0, range.getLeftCursorValue());
        assertEquals(View.GONE, activity.findViewById(R.id.gif_convert_progress).getVisibility());

        activity.findViewById(R.id.gif_convert_btn).performClick();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.gif_convert_progress).getVisibility());
        assertFalse(activity.findViewById(R.id.gif_convert_btn).isEnabled());
    }
}
