package com.pelvorix.android.widget;

import static com.pelvorix.android.view.ArchiveFileGridViewWrapperTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.pelvorix.android.view.ImageFileGridViewWrapper;
import com.pelvorix.fs.FileObject;
import com.pelvorix.fs.FileSystemManagerTest;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The gallery picker lists the picture albums, opens the tapped one and hands the tapped picture to its listener, then closes. */
@RunWith(RobolectricTestRunner.class)
@Config(application = com.pelvorix.android.pop.FexApplication.class)
public class TabbedGalleryDialogTest {

    @Test
    public void listsAlbumsAndReturnsThePictureChosenInOne() throws Exception {
        File camera = new File(Environment.getExternalStorageDirectory(), "DCIM/Camera");
        camera.mkdirs();
        File photo = new File(camera, "a.jpg");
        photo.createNewFile();
        FileSystemManagerTest.Media.files = new String[]{photo.getPath()};
        Robolectric.setupContentProvider(FileSystemManagerTest.Media.class, MediaStore.AUTHORITY);

        Activity activity = Robolectric.buildActivity(androidx.appcompat.app.AppCompatActivity.class).setup().get();
        List<FileObject> chosen = new ArrayList<>();
        TabbedGalleryDialog dialog = new TabbedGalleryDialog(activity, chosen::addAll, false);
        dialog.show();
        ImageFileGridViewWrapper grid = dialog.getGrid();
        shadowOf(Looper.getMainLooper()).idle();
        waitFor(() -> !grid.isLoading() && grid.getFileCount() != 0);
        assertEquals(ImageFileGridViewWrapper.BUCKETS, grid.getCurrentPath());
        assertEquals(1, grid.getFileCount());
        assertEquals("Camera", grid.getItem(0).getName());

        RecyclerView list = grid.getRecyclerView();
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        // the album opens, and its picture is the one picked
        list.getChildAt(0).performClick();
        waitFor(() -> !grid.isLoading() && grid.getFileCount() != 0 && !grid.getItem(0).getFileType().isDirectory());
        assertTrue(chosen.isEmpty());
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        list.getChildAt(0).performClick();
        assertEquals(photo.getPath(), chosen.get(0).getPath());
        assertFalse(dialog.isShowing());
    }
}
