package com.fenlerex.screen.recorder.picture.picker;

import static com.pelvorix.android.view.ArchiveFileGridViewWrapperTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static com.fenlerex.screen.recorder.videos.edit.VideoEditLauncherTest.lastToast;

import android.Manifest;
import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.fenlerex.screen.recorder.picture.picker.data.VideoItem;
import com.fenlerex.screen.recorder.picture.picker.entity.MediaItem;

import app.core.StringIds;
import app.core.ViewIds;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The recorder's media picker: lists the media store's videos or pictures and returns the picked ones. */
@RunWith(RobolectricTestRunner.class)
public class MediaPickerActivityTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /** The device's media store: rows are {path, mime type, date added}; each row's file exists. */
    public static class Media extends ContentProvider {
        static Object[][] videos;
        static Object[][] images;
        public static Object[][] audios;

        @Override public boolean onCreate() { return true; }
        @Override public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            MatrixCursor cursor = new MatrixCursor(projection);
            Object[][] rows = uri.getPath().contains("video") ? videos : uri.getPath().contains("audio") ? audios : images;
            for (int r = 0; r < rows.length; r++) {
                MatrixCursor.RowBuilder builder = cursor.newRow();
                for (String column : projection) {
                    int i = Arrays.asList("_data", "mime_type", "date_added").indexOf(column);
                    builder.add(i >= 0 ? rows[r][i] : column.equals("_id") ? r + 1
                            : column.startsWith("bucket") ? "Camera" : column.equals("_display_name") ? new File((String) rows[r][0]).getName() : null);
                }
            }
            return cursor;
        }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    private String file(String name) throws Exception {
        return folder.newFile(name).getAbsolutePath();
    }

    private MediaPickerActivity open(MediaPicker.MediaPickerBuilder builder) {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Robolectric.setupContentProvider(Media.class, "media");
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        builder.start(caller, 7);
        Intent intent = shadowOf(caller).getNextStartedActivityForResult().intent;
        return Robolectric.buildActivity(MediaPickerActivity.class, intent).setup().get();
    }

    private RecyclerView grid(MediaPickerActivity activity, int count) throws Exception {
        RecyclerView list = activity.findViewById(ViewIds.rv_photos);
        waitFor(() -> list.getAdapter().getItemCount() >= count);
        assertEquals(count, list.getAdapter().getItemCount());
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        return list;
    }

    @Test
    public void tappedVideoComesBackAtOnce() throws Exception {
        String older = file("older.mp4");
        String newer = file("newer.mp4");
        // the store answers newest first, as the picker's query asks
        Media.videos = new Object[][]{{file("a.3gp"), "video/3gpp", 300L}, {newer, "video/mp4", 200L}, {older, "video/mp4", 100L}};
        MediaPickerActivity activity = open(MediaPicker.newBuilder().setDataType(0).setMaxCount(1)
                .setPreviewEnabled(false).setShowCamera(false));

        RecyclerView list = grid(activity, 2);
        list.getChildAt(0).performClick();

        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        ArrayList<VideoItem> picked = shadowOf(activity).getResultIntent().getParcelableArrayListExtra("SELECTED_MEDIAS");
        assertEquals(1, picked.size());
        assertEquals(newer, picked.get(0).getPath());
    }

    @Test
    public void stitchingNeedsTwoPicturesAndReturnsThemInPickOrder() throws Exception {
        String a = file("a.jpg");
        String b = file("b.png");
        Media.images = new Object[][]{{a, "image/jpeg", 300L}, {b, "image/png", 200L}};
        MediaPickerActivity activity = open(MediaPicker.newBuilder().setDataType(2).setMaxCount(9)
                .setPreviewEnabled(false).setShowCamera(false));
        RecyclerView list = grid(activity, 2);
        View done = activity.findViewById(ViewIds.__picker_done);

        list.getChildAt(1).findViewById(ViewIds.v_selected).performClick();
        done.performClick();
        assertEquals(RuntimeEnvironment.getApplication().getString(StringIds.durec_picture_stitch_enable), lastToast());
        assertTrue(!activity.isFinishing());

        list.getChildAt(0).findViewById(ViewIds.v_selected).performClick();
        assertTrue(done.isEnabled());
        done.performClick();

        assertTrue(activity.isFinishing());
        ArrayList<MediaItem> picked = shadowOf(activity).getResultIntent().getParcelableArrayListExtra("SELECTED_MEDIAS");
        assertEquals(Arrays.asList(b, a), Arrays.asList(picked.get(0).getPath(), picked.get(1).getPath()));
    }
}
