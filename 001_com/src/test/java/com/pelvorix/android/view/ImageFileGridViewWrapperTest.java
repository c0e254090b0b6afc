package com.pelvorix.android.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;

import com.pelvorix.fs.FileInfo2;
import java.io.File;
import java.util.ArrayList;
import java.util.List;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** B6/B11: albums of pictures ("gallery://local/buckets/") from the media store; an album lists its pictures. */
@RunWith(RobolectricTestRunner.class)
@Config(application = com.pelvorix.android.pop.FexApplication.class)
public class ImageFileGridViewWrapperTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /** The media store of the device: one row per picture file. */
    public static class Media extends ContentProvider {
        static final List<String> pictures = new ArrayList<>();

        public boolean onCreate() {
            return true;
        }

        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor c = new MatrixCursor(new String[]{MediaStore.MediaColumns.DATA});
            for (String p : pictures) {
                c.addRow(new Object[]{p});
            }
            return c;
        }

        public String getType(Uri uri) {
            return null;
        }

        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        public int delete(Uri uri, String s, String[] a) {
            return 0;
        }

        public int update(Uri uri, ContentValues v, String s, String[] a) {
            return 0;
        }
    }

    @Test
    public void albumsThenPictures() throws Exception {
        File camera = tmp.newFolder("Camera");
        File shots = tmp.newFolder("Shots");
        for (String name : new String[]{"Camera/a.jpg", "Camera/b.png", "Camera/notes.txt", "Shots/s.jpg"}) {
            new File(tmp.getRoot(), name).createNewFile();
        }
        Media.pictures.add(new File(camera, "a.jpg").getPath());
        Media.pictures.add(new File(camera, "b.png").getPath());
        Media.pictures.add(new File(shots, "s.jpg").getPath());
        Robolectric.setupContentProvider(Media.class, MediaStore.AUTHORITY);

        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        List<Boolean> done = new ArrayList<>();
        ImageFileGridViewWrapper grid = new ImageFileGridViewWrapper(activity, null, new FileGridViewWrapper.Callbacks() {
            public void onStart() {
            }

            public void onComplete(FileGridViewWrapper w, boolean empty) {
                done.add(empty);
            }
        }, true);
        grid.openPath(ImageFileGridViewWrapper.BUCKETS);
        waitFor(done, 1);
        assertEquals(2, grid.getItems().size());
        FileInfo2 album = grid.getItems().get(0);
        assertEquals("Camera", album.getName());
        assertEquals("a.jpg", ImageFileGridViewWrapper.resolveThumbnailFile(album, false).getName());

        grid.openItem(album);
        waitFor(done, 2);
        assertEquals(2, grid.getItems().size());
        assertTrue(grid.onBackPressed());
        waitFor(done, 3);
        assertEquals(ImageFileGridViewWrapper.BUCKETS, grid.getCurrentPath());
    }

    static void waitFor(List<Boolean> done, int n) throws InterruptedException {
        for (int i = 0; i < 200 && done.size() < n; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(n, done.size());
    }
}
