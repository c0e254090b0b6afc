package com.fenlerex.screen.recorder.picture.newpicker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import androidx.recyclerview.widget.RecyclerView;
import org.robolectric.RuntimeEnvironment;
import app.core.MediaClip;
import app.core.ViewIds;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Picking clips for a slideshow (M17): the picker lists the media store's videos and images and returns the chosen ones. */
@RunWith(RobolectricTestRunner.class)
public class NewMediaPickerActivityTest {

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

    @Test
    public void chosenClipsComeBackNewestFirst() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Robolectric.setupContentProvider(Media.class, "media");
        final List<MediaClip> result = new ArrayList<>();
        new MediaPickerBuilder(app).setDataType(2).setFunction(2).setMultiSelect(true)
                .setResultListener(result::addAll).start();
        Intent intent = shadowOf(app).getNextStartedActivity();
        NewMediaPickerActivity activity = Robolectric.buildActivity(NewMediaPickerActivity.class, intent).setup().get();

        RecyclerView list = activity.findViewById(ViewIds.new_media_picker_content);
        for (int i = 0; i < 400 && (list.getAdapter() == null || list.getAdapter().getItemCount() < 3); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(3, list.getAdapter().getItemCount());
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        View done = activity.findViewById(ViewIds.new_picker_toolbar_done_btn);
        // two picks are needed for a slideshow
        list.getChildAt(0).findViewById(ViewIds.picker_video_thumb).performClick();
        assertTrue(!done.isEnabled());
        list.getChildAt(2).findViewById(ViewIds.picker_video_thumb).performClick();
        assertTrue(done.isEnabled());
        done.performClick();

        assertEquals(2, result.size());
        assertEquals("/sdcard/DCIM/Camera/trip.mp4", result.get(0).getPath());
        assertEquals("/sdcard/Pictures/b.jpg", result.get(1).getPath());
        assertTrue(activity.isFinishing());
    }
}
