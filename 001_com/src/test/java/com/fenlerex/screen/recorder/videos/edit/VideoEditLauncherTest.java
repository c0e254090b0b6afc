package com.fenlerex.screen.recorder.videos.edit;

import static com.pelvorix.android.view.ArchiveFileGridViewWrapperTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.MediaFormat;
import android.media.MediaMetadataRetriever;
import android.os.Environment;
import android.widget.TextView;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import app.core.ProjectHolder;
import app.core.VideoEditPlayerInfo;
import app.core.ViewIds;
import com.fenlerex.screen.recorder.media.VideoCutter;
import com.pelvorix.android.pop.R;
import java.io.File;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaExtractor;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

/** The editor's save: the project goes through VideoEditTask's cutter and the outcome comes back to the screen. */
@RunWith(RobolectricTestRunner.class)
public class VideoEditLauncherTest {
    @Rule public TemporaryFolder folder = new TemporaryFolder();

    private final List<String> told = new ArrayList<>();
    private final VideoEditLauncher.EditCallback callback = new VideoEditLauncher.EditCallback() {
        @Override public void onComplete() { told.add("complete"); }
        @Override public void onFailure() { told.add("failure"); }
        @Override public void onProgress(int progress) { }
        @Override public void onStart() { told.add("start"); }
    };
    private Activity editor;
    private File video;

    @Before
    public void aClipOnMountedStorage() throws Exception {
        File sdcard = Environment.getExternalStorageDirectory();
        sdcard.mkdirs();
        ShadowEnvironment.setExternalStorageState(sdcard, Environment.MEDIA_MOUNTED);
        editor = Robolectric.buildActivity(Activity.class).setup().get();
        video = folder.newFile("clip.mp4");
        // 3 s of 320x240 AVC, as the host's media framework reads it
        ShadowMediaMetadataRetriever.addMetadata(video.getPath(), MediaMetadataRetriever.METADATA_KEY_DURATION, "3000");
        ShadowMediaExtractor.addTrack(DataSource.toDataSource(video.getPath()),
                MediaFormat.createVideoFormat(MediaFormat.MIMETYPE_VIDEO_AVC, 320, 240), new byte[16]);
        ProjectHolder.reset();
    }

    public static String lastToast() {
        return ((TextView) ShadowToast.getLatestToast().getView().findViewById(ViewIds.durec_toast_msg)).getText().toString();
    }

    @Test
    public void aSaveOver4GbIsRefusedUntilTheProjectTrimsItThenTheCutterStarts() throws Exception {
        try (RandomAccessFile file = new RandomAccessFile(video, "rw")) {
            file.setLength(5L << 30);
        }
        VideoEditPlayerInfo project = ProjectHolder.get();

        VideoEditLauncher.startEdit(editor, video.getPath(), project, new VideoEditTask(video.getPath(), "edit"), null, callback);
        assertEquals(editor.getString(R.string.durec_cut_video_max_file_size_tip), lastToast());
        assertEquals(Arrays.asList("failure"), told);

        // kept: the first 30 ms of 3 s, so about 50 MB of the 5 GB are asked for
        project.trimInfo = new VideoEditPlayerInfo.TrimInfo();
        project.trimInfo.endTime = 30;
        told.clear();
        ShadowToast.reset();
        VideoEditLauncher.startEdit(editor, video.getPath(), project, new VideoEditTask(video.getPath(), "edit"), null, callback);
        waitFor(() -> ShadowToast.getLatestToast() != null);
        // the engine's start comes back as a start; the host has no codec, so the render then fails
        assertEquals(Arrays.asList("start", "failure"), told);
        assertEquals(editor.getString(R.string.durec_common_video_fail), lastToast());
    }

    @Test
    public void aRenderedFileOpensTheResultScreenMarkedWithTheProjectsWatermark() throws Exception {
        File output = folder.newFile("20261214_120000_es_edited.mp4");
        VideoEditPlayerInfo project = ProjectHolder.get();
        project.waterMarkInfo = new VideoEditPlayerInfo.WaterMarkInfo();
        project.waterMarkInfo.show = true;
        // the host can't render (no codec, no EGL): this task hands back the launcher's listener
        // instead of starting the cutter, which calls it when the MP4 is written
        List<VideoCutter.CutListener> cutter = new ArrayList<>();
        VideoEditTask task = new VideoEditTask(video.getPath(), "edit") {
            @Override
            public int runEdit(VideoEditPlayerInfo playerInfo, VideoCutter.CutListener cutListener) {
                cutter.add(cutListener);
                return 0;
            }
        };

        List<String> announced = new ArrayList<>();
        LocalBroadcastManager.getInstance(editor).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                announced.add(intent.getStringExtra("key_video_path"));
            }
        }, new IntentFilter("com.fenlerex.screen.recorder.action.VIDEO_CREATED"));

        VideoEditLauncher.startEdit(editor, video.getPath(), project, task, null, callback);
        cutter.get(0).onOutputReady(output.getPath(), System.currentTimeMillis());
        waitFor(() -> !announced.isEmpty());

        Intent result = shadowOf(editor).getNextStartedActivity();
        assertEquals(DuVideoEditResultActivity.class.getName(), result.getComponent().getClassName());
        assertEquals(output.getPath(), result.getStringExtra("extra_path"));
        assertTrue(result.getBooleanExtra("extra_watermark", false));
        assertEquals(editor.getString(R.string.sender_default_path) + output.getPath(), lastToast());
        assertEquals(Arrays.asList("complete"), told);
        // recorded and announced as a new video in the background
        assertEquals(Arrays.asList(output.getPath()), announced);
    }
}
