package com.pelvorix.android.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.provider.MediaStore;

import com.pelvorix.fs.FileObject;
import com.pelvorix.fs.FileSystemManagerTest;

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

/** Albums of pictures ("gallery://local/buckets/") from the media store; an album lists its pictures. */
@RunWith(RobolectricTestRunner.class)
@Config(application = com.pelvorix.android.pop.FexApplication.class)
public class ImageFileGridViewWrapperTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void albumsThenPictures() throws Exception {
        File camera = tmp.newFolder("Camera");
        File shots = tmp.newFolder("Shots");
        for (String name : new String[]{"Camera/a.jpg", "Camera/b.png", "Camera/notes.txt", "Shots/s.jpg"}) {
            new File(tmp.getRoot(), name).createNewFile();
        }
        FileSystemManagerTest.Media.files = new String[]{new File(camera, "a.jpg").getPath(),
                new File(camera, "b.png").getPath(), new File(shots, "s.jpg").getPath()};
        Robolectric.setupContentProvider(FileSystemManagerTest.Media.class, MediaStore.AUTHORITY);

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
        FileObject album = grid.getItems().get(0);
        assertEquals("Camera", album.getName());
        assertEquals("a.jpg", ImageFileGridViewWrapper.resolveThumbnailFile(album, false).getName());

        grid.openItem(album);
        waitFor(done, 2);
        assertEquals(2, grid.getItems().size());
        assertTrue(grid.onBackPressed());
        waitFor(done, 3);
        assertEquals(ImageFileGridViewWrapper.BUCKETS, grid.getCurrentPath());
    }

    static void waitFor(List<Boolean> done, int n) throws Exception {
        ArchiveFileGridViewWrapperTest.waitFor(() -> done.size() >= n);
        assertEquals(n, done.size());
    }
}
