package com.pelvorix.android.pop.app.videoeditor;

import static com.pelvorix.android.view.ArchiveFileGridViewWrapperTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.fenlerex.screen.recorder.picture.newpicker.NewMediaPickerActivity;
import com.fenlerex.screen.recorder.picture.picker.MediaPickerActivity;
import com.fenlerex.screen.recorder.picture.picker.data.VideoItem;
import com.fenlerex.screen.recorder.picture.picker.entity.MediaItem;
import com.fenlerex.screen.recorder.videos.edit.activities.VideoEditActivity;
import com.fenlerex.screen.recorder.videos.gifconvert.GifConvertActivity;
import com.fenlerex.screen.recorder.videos.merge.MergeVideoAndImageActivity;
import com.pelvorix.android.pop.R;
import com.pelvorix.android.pop.view.FileExplorerActivity;
import com.zenberix.runtime.PermissionUtils;

import app.core.MediaClip;
import app.core.ViewIds;
import java.util.ArrayList;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

/**
 * The home page's video tools: a tap opens the picker, and what is picked
 * goes on to the editor, the slideshow or the GIF screen.
 */
@RunWith(RobolectricTestRunner.class)
public class VideoEditorHelperTest {
    @Rule public TemporaryFolder folder = new TemporaryFolder();

    /** The device's media store, holding one video and two images. */
    public static class Media extends ContentProvider {
        @Override public boolean onCreate() { return true; }
        @Override public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            MatrixCursor cursor = new MatrixCursor(projection);
            boolean video = uri.getPath().contains("video");
            Object[][] rows = video
                    ? new Object[][]{{1L, "/sdcard/DCIM/Camera/trip.mp4", 5000L, "trip", 300L, "video/mp4", 640, 360, 4000L}}
                    : new Object[][]{{2L, "/sdcard/Pictures/Screenshots/a.png", 100L, "a", 200L, "image/png", 100, 200, 0L},
                                     {3L, "/sdcard/Pictures/b.jpg", 100L, "b", 100L, "image/jpeg", 100, 200, 0L}};
            for (Object[] row : rows) {
                MatrixCursor.RowBuilder builder = cursor.newRow();
                for (String column : projection) {
                    int i = java.util.Arrays.asList("_id", "_data", "_size", "title", "date_added", "mime_type", "width", "height", "duration").indexOf(column);
                    builder.add(i < 0 ? null : row[i]);
                }
            }
            return cursor;
        }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    /** Taps the video tool at index (editor, join, GIF) in the shortcut page's last group, and gives back the explorer. */
    private static FileExplorerActivity tapVideoTool(int index) {
        FileExplorerActivity explorer = Robolectric.buildActivity(FileExplorerActivity.class).setup().get();
        explorer.openPath("function://");
        RecyclerView list = explorer.findViewById(R.id.function_recyclerview);
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(5000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 5000);
        ViewGroup videoGroup = (ViewGroup) list.getChildAt(list.getAdapter().getItemCount() - 1);
        // the group's title, then its row of tools
        ((ViewGroup) videoGroup.getChildAt(1)).getChildAt(index).performClick();
        return explorer;
    }

    /** Answers the picker as a user picking the video would, and gives back the screen it leads to. */
    private Intent pick(FileExplorerActivity explorer, int requestCode) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ShadowActivity.IntentForResult picker = shadowOf(explorer).getNextStartedActivityForResult();
        assertEquals(MediaPickerActivity.class.getName(), picker.intent.getComponent().getClassName());
        assertEquals(requestCode, picker.requestCode);
        shadowOf(app).clearNextStartedActivities();
        String video = folder.newFile("clip.mp4").getPath();
        MediaItem item = new MediaItem();
        item.setPath(video);
        ArrayList<VideoItem> chosen = new ArrayList<>();
        chosen.add(new VideoItem(item, "clip.mp4", 0, 640, 360));
        shadowOf(explorer).receiveResult(picker.intent, Activity.RESULT_OK,
                new Intent().putParcelableArrayListExtra("SELECTED_MEDIAS", chosen));
        Intent next = VideoEditProxyActivityTest.nextStarted(app);
        assertEquals(video, next.getStringExtra("extra_video_path"));
        return next;
    }

    @Test
    public void theVideoEditorToolOpensThePickedVideoInTheEditor() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(PermissionUtils.getStoragePermissions());
        Intent editor = pick(tapVideoTool(0), 4136);
        assertEquals(VideoEditActivity.class.getName(), editor.getComponent().getClassName());
    }

    @Test
    public void theJoinVideosToolHandsTheChosenClipsToTheSlideshow() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(PermissionUtils.getStoragePermissions());
        Robolectric.setupContentProvider(Media.class, "media");
        FileExplorerActivity explorer = tapVideoTool(1);
        Intent intent = shadowOf(explorer).getNextStartedActivity();
        NewMediaPickerActivity picker = Robolectric.buildActivity(NewMediaPickerActivity.class, intent).setup().get();
        RecyclerView list = picker.findViewById(ViewIds.new_media_picker_content);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() >= 3);
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        View done = picker.findViewById(ViewIds.new_picker_toolbar_done_btn);
        // two picks are needed for a slideshow; they come back newest first
        assertFalse(done.isEnabled());
        list.getChildAt(0).findViewById(ViewIds.picker_video_thumb).performClick();
        assertFalse(done.isEnabled());
        list.getChildAt(2).findViewById(ViewIds.picker_video_thumb).performClick();
        assertTrue(done.isEnabled());
        done.performClick();

        Intent merge = shadowOf(explorer).getNextStartedActivity();
        assertEquals(MergeVideoAndImageActivity.class.getName(), merge.getComponent().getClassName());
        ArrayList<MediaClip> clips = merge.getParcelableArrayListExtra("extra_paths");
        assertEquals("/sdcard/DCIM/Camera/trip.mp4", clips.get(0).getPath());
        assertEquals("/sdcard/Pictures/b.jpg", clips.get(1).getPath());
    }

    @Test
    public void theVideoToGifToolOpensThePickedVideoInTheGifScreen() throws Exception {
        Intent gif = pick(tapVideoTool(2), 4137);
        assertEquals(GifConvertActivity.class.getName(), gif.getComponent().getClassName());
    }
}
