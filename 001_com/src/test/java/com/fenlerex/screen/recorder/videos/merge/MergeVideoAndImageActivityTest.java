package com.fenlerex.screen.recorder.videos.merge;

import static com.pelvorix.android.view.ArchiveFileGridViewWrapperTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static com.fenlerex.screen.recorder.videos.edit.VideoEditLauncherTest.lastToast;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;
import androidx.recyclerview.widget.RecyclerView;
import app.core.MediaClip;
import app.core.PremiumManager;
import app.core.StringIds;
import app.core.ViewIds;
import com.fenlerex.screen.recorder.picture.newpicker.NewMediaPickerActivity;
import com.pelvorix.android.pop.app.videoeditor.VideoEditorHelperTest;
import com.fenlerex.screen.recorder.videos.edit.ui.RangeSeekBar;
import com.fenlerex.screen.recorder.videos.merge.tools.ItemDragListener;
import java.io.File;
import java.io.FileOutputStream;
import java.io.RandomAccessFile;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The slideshow screen started as the editor's picker starts it, with a video and a picture. */
@RunWith(RobolectricTestRunner.class)
public class MergeVideoAndImageActivityTest {
    private Application app;
    private File video;
    private File picture;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        File sdcard = Environment.getExternalStorageDirectory();
        sdcard.mkdirs();
        ShadowEnvironment.setExternalStorageState(sdcard, Environment.MEDIA_MOUNTED);
        video = MergeActivityTest.openableClip(new File(app.getCacheDir(), "clip.mp4"));
        picture = new File(app.getCacheDir(), "photo.png");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            Bitmap.createBitmap(320, 240, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    @After
    public void tearDown() {
        PremiumManager.getInstance().setPremium(false);
    }

    private static MediaClip clip(File file, String mimeType, long durationMs) {
        MediaClip clip = new MediaClip();
        clip.setPath(file.getPath());
        clip.setMimeType(mimeType);
        clip.setDuration(durationMs);
        clip.setWidth(320);
        clip.setHeight(240);
        return clip;
    }

    private MergeVideoAndImageActivity start() {
        return start(440);
    }

    private MergeVideoAndImageActivity start(long videoMs) {
        ArrayList<MediaClip> clips = new ArrayList<>();
        clips.add(clip(video, "video/mp4", videoMs));
        clips.add(clip(picture, "image/png", 0));
        Activity picker = Robolectric.buildActivity(Activity.class).setup().get();
        MergeVideoAndImageActivity.start(picker, clips);
        return Robolectric.buildActivity(MergeVideoAndImageActivity.class,
                shadowOf(picker).getNextStartedActivity()).setup().get();
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    @SuppressWarnings("unchecked")
    private static List<MergeInfo> itemsGivenToTheMerger(Object screen, String field) throws Exception {
        Field merger = screen.getClass().getDeclaredField(field);
        merger.setAccessible(true);
        Field items = VideoMerger.class.getDeclaredField("mergeItems");
        items.setAccessible(true);
        return (List<MergeInfo>) items.get(merger.get(screen));
    }

    /** How many merges have failed with the generic message so far. */
    private static long failures() {
        String expected = RuntimeEnvironment.getApplication().getString(StringIds.durec_common_video_fail);
        return shadowOf(RuntimeEnvironment.getApplication()).getShownToasts().stream()
                .filter(toast -> expected.equals(text(toast.getView(), ViewIds.durec_toast_msg))).count();
    }

    /** Waits for the merge to end and tells whether it failed with the generic message. */
    private static boolean mergeFailed() throws Exception {
        Callable<Boolean> failed = () -> failures() > 0;
        waitFor(failed);
        return failed.call();
    }

    @Test
    public void setsThePictureDurationMovesItFirstAndSavesInThatOrder() throws Exception {
        MergeVideoAndImageActivity activity = start();
        RecyclerView list = activity.findViewById(ViewIds.merge_recycle_view);
        // the two clips and the add tile; the preview runs 0.44 s of video and the picture's 2 s
        assertEquals(3, list.getAdapter().getItemCount());
        assertEquals("00:02.4", text(activity.getWindow().getDecorView(), ViewIds.merge_media_controller_total_time));
        assertEquals(app.getString(StringIds.durec_common_trim), text(activity.getWindow().getDecorView(), ViewIds.merge_function_text));

        list.getChildAt(1).findViewById(ViewIds.merge_media_thumb).performClick();
        // the tapped clip is marked as selected
        assertTrue(list.getChildAt(1).findViewById(ViewIds.merge_media_thumb_selected_view).getBackground() != null);
        assertEquals(app.getString(StringIds.durec_common_duration), text(activity.getWindow().getDecorView(), ViewIds.merge_function_text));
        activity.findViewById(ViewIds.merge_function_view).performClick();
        View tools = activity.findViewById(ViewIds.merge_image_tools_view);
        assertEquals(View.VISIBLE, tools.getVisibility());
        ((SeekBar) tools.findViewById(ViewIds.merge_image_seek_bar)).setProgress(29);
        assertEquals("3.0s", text(tools, ViewIds.merge_image_cur_duration));
        tools.findViewById(ViewIds.merge_image_confirm).performClick();
        assertEquals(View.GONE, tools.getVisibility());
        assertEquals("00:03.4", text(activity.getWindow().getDecorView(), ViewIds.merge_media_controller_total_time));

        // the list's drag helper moves the picture in front of the video
        ItemDragListener drag = (ItemDragListener) list.getAdapter();
        drag.onItemDragStart(1);
        assertTrue(drag.onItemMove(1, 0));
        drag.onItemDragEnd(0);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));

        // an unpaid user's save is held by the editor's premium check
        View save = activity.findViewById(ViewIds.durec_save);
        save.performClick();
        assertEquals(View.GONE, activity.findViewById(ViewIds.merge_editor_progress_view).getVisibility());
        ShadowToast.reset();
        PremiumManager.getInstance().setPremium(true);
        save.performClick();
        List<MergeInfo> merged = itemsGivenToTheMerger(activity, "mergeTask");
        assertEquals(2, merged.size());
        assertEquals(picture.getPath(), merged.get(0).getPath());
        assertEquals(3000, merged.get(0).getDuration());
        assertEquals(video.getPath(), merged.get(1).getPath());
        // the stitcher takes both up to the video encoder, which the host lacks
        assertTrue(mergeFailed());
        assertTrue(save.isEnabled());
    }

    @Test
    public void fullScreenPreviewPlaysTheSameItemsAndSavesThem() throws Exception {
        MergeVideoAndImageActivity activity = start();
        activity.findViewById(ViewIds.merge_media_controller_full_screen).performClick();
        MergeVideoAndImagePreviewActivity preview = Robolectric.buildActivity(MergeVideoAndImagePreviewActivity.class,
                shadowOf(activity).getNextStartedActivity()).setup().get();
        assertEquals("00:02.4", text(preview.getWindow().getDecorView(), ViewIds.media_controller_total_time));
        // its back and save buttons show
        assertTrue(((ImageView) preview.findViewById(ViewIds.media_controller_back)).getDrawable() != null);
        assertEquals(preview.getString(StringIds.durec_common_save), text(preview.getWindow().getDecorView(), ViewIds.media_controller_save));

        ShadowToast.reset();
        PremiumManager.getInstance().setPremium(true);
        preview.findViewById(ViewIds.media_controller_save).performClick();
        List<MergeInfo> merged = itemsGivenToTheMerger(preview, "merger");
        assertEquals(video.getPath(), merged.get(0).getPath());
        assertEquals(picture.getPath(), merged.get(1).getPath());
        assertEquals(2, merged.size());
        // the preview stays open while merging, to show the progress and the failure
        assertFalse(preview.isFinishing());
        assertTrue(mergeFailed());
        // saved again, the merger gets the same two items, not each twice
        long failed = failures();
        preview.findViewById(ViewIds.media_controller_save).performClick();
        assertEquals(2, itemsGivenToTheMerger(preview, "merger").size());
        waitFor(() -> failures() > failed);
    }

    @Test
    public void deletingClipsMovesTheSelectionAndAnEmptyListOffersToStartAgain() throws Exception {
        MergeVideoAndImageActivity activity = start();
        RecyclerView list = activity.findViewById(ViewIds.merge_recycle_view);
        // the video is selected; deleting it selects the picture
        list.getChildAt(0).findViewById(ViewIds.merge_media_delete).performClick();
        ShadowDialog.getLatestDialog().findViewById(ViewIds.pos_btn).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, list.getAdapter().getItemCount());
        assertEquals(app.getString(StringIds.durec_common_duration), text(activity.getWindow().getDecorView(), ViewIds.merge_function_text));
        assertEquals("00:02.0", text(activity.getWindow().getDecorView(), ViewIds.merge_media_controller_total_time));

        list.getChildAt(0).findViewById(ViewIds.merge_media_delete).performClick();
        ShadowDialog.getLatestDialog().findViewById(ViewIds.pos_btn).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Dialog empty = ShadowDialog.getLatestDialog();
        assertEquals(app.getString(StringIds.durec_deleted_all_prompt), text(empty.getWindow().getDecorView(), ViewIds.emoji_message));
        empty.findViewById(ViewIds.neg_btn).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void backAsksToSaveOnlyAfterAChange() throws Exception {
        MergeVideoAndImageActivity unchanged = start();
        unchanged.onBackPressed();
        assertTrue(unchanged.isFinishing());

        MergeVideoAndImageActivity changed = start();
        RecyclerView list = changed.findViewById(ViewIds.merge_recycle_view);
        list.getChildAt(1).findViewById(ViewIds.merge_media_thumb).performClick();
        changed.findViewById(ViewIds.merge_function_view).performClick();
        View tools = changed.findViewById(ViewIds.merge_image_tools_view);
        ((SeekBar) tools.findViewById(ViewIds.merge_image_seek_bar)).setProgress(9);
        tools.findViewById(ViewIds.merge_image_confirm).performClick();
        changed.onBackPressed();
        Dialog ask = ShadowDialog.getLatestDialog();
        assertEquals(app.getString(StringIds.durec_cut_save_query), text(ask.getWindow().getDecorView(), ViewIds.emoji_message));
        assertFalse(changed.isFinishing());
        ask.findViewById(ViewIds.neg_btn).performClick();
        assertTrue(changed.isFinishing());
    }

    @Test
    public void theAddTilePicksMorePicturesAndADurationCanApplyToAll() throws Exception {
        shadowOf(app).grantPermissions(android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Robolectric.setupContentProvider(VideoEditorHelperTest.Media.class, "media");
        MergeVideoAndImageActivity activity = start();
        RecyclerView list = activity.findViewById(ViewIds.merge_recycle_view);
        list.getChildAt(2).findViewById(ViewIds.merge_media_add_icon).performClick();
        NewMediaPickerActivity picker = Robolectric.buildActivity(NewMediaPickerActivity.class,
                shadowOf(activity).getNextStartedActivity()).setup().get();
        RecyclerView media = picker.findViewById(ViewIds.new_media_picker_content);
        waitFor(() -> media.getAdapter() != null && media.getAdapter().getItemCount() >= 3);
        media.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        media.layout(0, 0, 1080, 1920);
        media.getChildAt(2).findViewById(ViewIds.picker_video_thumb).performClick();
        picker.findViewById(ViewIds.new_picker_toolbar_done_btn).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // the picked picture joins the list before the add tile, and the preview grows by its 2 s
        assertEquals(4, list.getAdapter().getItemCount());
        assertEquals("00:04.4", text(activity.getWindow().getDecorView(), ViewIds.merge_media_controller_total_time));
        // a duration set for one picture with "apply to all" reaches both pictures
        list.getChildAt(1).findViewById(ViewIds.merge_media_thumb).performClick();
        activity.findViewById(ViewIds.merge_function_view).performClick();
        View tools = activity.findViewById(ViewIds.merge_image_tools_view);
        ((SeekBar) tools.findViewById(ViewIds.merge_image_seek_bar)).setProgress(29);
        tools.findViewById(ViewIds.merge_image_checkbox).performClick();
        tools.findViewById(ViewIds.merge_image_confirm).performClick();
        assertEquals("00:06.4", text(activity.getWindow().getDecorView(), ViewIds.merge_media_controller_total_time));

        // the picker refuses a clip that would take the merge past 4 GiB
        File huge = new File(app.getCacheDir(), "huge.mp4");
        try (RandomAccessFile sparse = new RandomAccessFile(huge, "rw")) {
            sparse.setLength(4L << 30);
        }
        MergeDataAdapter adapter = (MergeDataAdapter) list.getAdapter();
        assertTrue(adapter.isSizeExceeded(new ArrayList<>(), clip(huge, "video/mp4", 1000), true));
        assertEquals(app.getString(StringIds.durec_cut_video_max_file_size_tip),
                lastToast());
        assertFalse(adapter.isSizeExceeded(new ArrayList<>(), clip(huge, "video/mp4", 1000), false));
    }

    @Test
    public void trimmingTheVideoShortensItsPartOfTheSlideshow() throws Exception {
        MergeVideoAndImageActivity activity = start(10000);
        // the video is selected, so the function button opens the trim panel over the whole clip
        activity.findViewById(ViewIds.merge_function_view).performClick();
        View tools = activity.findViewById(ViewIds.merge_video_tools_view);
        assertEquals(View.VISIBLE, tools.getVisibility());
        shadowOf(Looper.getMainLooper()).idle();
        RangeSeekBar bar = tools.findViewById(ViewIds.merge_video_tools_seekbar);
        assertEquals(10000, bar.getMax());
        bar.draw(new Canvas(Bitmap.createBitmap(bar.getWidth(), bar.getHeight(), Bitmap.Config.ARGB_8888)));
        bar.setRightCursorValue(6000);
        bar.setLeftCursorValue(2000);
        tools.findViewById(ViewIds.merge_video_confirm).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(View.GONE, tools.getVisibility());
        RecyclerView list = activity.findViewById(ViewIds.merge_recycle_view);
        assertEquals("00:04", text(list.getChildAt(0), ViewIds.merge_media_duration));
        assertEquals("00:06.0", text(activity.getWindow().getDecorView(), ViewIds.merge_media_controller_total_time));
    }
}
