package com.pelvorix.android.pop.app.videoeditor;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.fenlerex.screen.recorder.picture.picker.MediaPickerActivity;
import com.fenlerex.screen.recorder.picture.picker.data.VideoItem;
import com.fenlerex.screen.recorder.picture.picker.entity.MediaItem;
import com.fenlerex.screen.recorder.videos.edit.activities.VideoEditActivity;
import com.fenlerex.screen.recorder.videos.gifconvert.GifConvertActivity;
import com.pelvorix.android.pop.R;
import com.pelvorix.android.pop.view.FileExplorerActivity;
import com.zenberix.runtime.PermissionUtils;

import java.io.File;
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
 * The home page's video tools (M1, M13): a tap opens the video picker, and the picked video goes
 * on to the editor or the GIF screen.
 */
@RunWith(RobolectricTestRunner.class)
public class VideoEditorHelperTest {
    @Rule public TemporaryFolder folder = new TemporaryFolder();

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
    public void theVideoToGifToolOpensThePickedVideoInTheGifScreen() throws Exception {
        Intent gif = pick(tapVideoTool(2), 4137);
        assertEquals(GifConvertActivity.class.getName(), gif.getComponent().getClassName());
    }
}
