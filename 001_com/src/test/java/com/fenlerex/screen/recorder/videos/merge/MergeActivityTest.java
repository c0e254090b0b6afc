package com.fenlerex.screen.recorder.videos.merge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static com.fenlerex.screen.recorder.videos.edit.VideoEditLauncherTest.lastToast;
import static com.pelvorix.android.view.ArchiveFileGridViewWrapperTest.waitFor;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.media.MediaFormat;
import android.media.MediaMetadataRetriever;
import android.os.Environment;
import android.os.Looper;
import android.widget.TextView;
import app.core.StoragePaths;
import app.core.StringIds;
import app.core.ViewIds;
import com.fenlerex.screen.recorder.media.mp4parser.MP4ParserTest;
import com.fenlerex.screen.recorder.picture.picker.data.VideoItem;
import com.fenlerex.screen.recorder.picture.picker.entity.MediaItem;
import java.io.File;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaExtractor;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.util.DataSource;

/** Merging videos started as the recorder starts it: the clips go to the stitcher, up to the video encoder the host lacks. */
@RunWith(RobolectricTestRunner.class)
public class MergeActivityTest {
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        File sdcard = Environment.getExternalStorageDirectory();
        sdcard.mkdirs();
        ShadowEnvironment.setExternalStorageState(sdcard, Environment.MEDIA_MOUNTED);
    }

    /** The muxer-written 0.44 s clip, with its AVC track and length known to the host's extractor and metadata reader. */
    static File openableClip(File file) throws Exception {
        MP4ParserTest.writeClip(file);
        DataSource source = DataSource.toDataSource(file.getPath());
        MediaFormat video = MediaFormat.createVideoFormat("video/avc", 320, 240);
        video.setByteBuffer("csd-0", ByteBuffer.wrap(new byte[]{0, 0, 0, 1, 0x67, 0x42, (byte) 0xc0, 0x1e, 0x11}));
        video.setByteBuffer("csd-1", ByteBuffer.wrap(new byte[]{0, 0, 0, 1, 0x68, (byte) 0xce, 0x3c, (byte) 0x80}));
        ShadowMediaExtractor.addTrack(source, video, new byte[12000]);
        ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_DURATION, "440");
        return file;
    }

    private MergeActivity start(int... sizes) throws Exception {
        ArrayList<VideoItem> items = new ArrayList<>();
        for (int i = 0; i < sizes.length; i += 2) {
            File clip = openableClip(new File(app.getCacheDir(), "clip" + i + ".mp4"));
            items.add(new VideoItem(new MediaItem(i, clip.getPath(), i, 0, MediaItem.MediaType.VIDEO),
                    clip.getName(), clip.length(), sizes[i], sizes[i + 1]));
        }
        Intent intent = new Intent(app, MergeActivity.class).putParcelableArrayListExtra("extra_video_paths", items);
        return Robolectric.buildActivity(MergeActivity.class, intent).setup().get();
    }

    @Test
    public void clipsOfOneSizeAreStitchedUntilTheEncoderFails() throws Exception {
        MergeActivity activity = start(320, 240, 320, 240);
        waitFor(activity::isFinishing);

        // the stitcher read both clips and sized the output 320x240, then the host refused the encoder:
        // the screen reports the failure, closes, and leaves no output in the edit folder
        assertTrue(activity.isFinishing());
        assertEquals(app.getString(StringIds.durec_common_video_fail), lastToast());
        assertEquals(0, new File(StoragePaths.VideoEditPaths.getPrimaryPath()).list((d, n) -> n.endsWith(".mp4")).length);
    }

    @Test
    public void clipsOfDifferentSizesWaitForTheUsersConfirmation() throws Exception {
        MergeActivity activity = start(320, 240, 240, 320);
        shadowOf(Looper.getMainLooper()).idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(app.getString(StringIds.durec_video_size_different_dialog_msg),
                ((TextView) dialog.findViewById(ViewIds.emoji_message)).getText().toString());
        assertFalse(activity.isFinishing());

        dialog.findViewById(ViewIds.pos_btn).performClick();
        waitFor(activity::isFinishing);
        assertTrue(activity.isFinishing());
        assertEquals(app.getString(StringIds.durec_common_video_fail), lastToast());
    }
}
