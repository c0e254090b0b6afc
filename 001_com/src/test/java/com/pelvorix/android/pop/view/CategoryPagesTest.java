package com.pelvorix.android.pop.view;

import static org.junit.Assert.assertEquals;

import android.os.Environment;
import android.provider.MediaStore;

import com.pelvorix.fs.FileSystemManagerTest;

import java.io.File;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** video:// opens in the explorer and lists the device's videos, not its other media (music:// and app:// have their own page tests). */
@RunWith(RobolectricTestRunner.class)
@Config(application = com.pelvorix.android.pop.FexApplication.class)
public class CategoryPagesTest {

    @Test
    public void categoryPathsListTheirFiles() throws Exception {
        File movies = new File(Environment.getExternalStorageDirectory(), "Movies");
        movies.mkdirs();
        File clip = new File(movies, "clip.mp4");
        File song = new File(movies, "song.mp3");
        clip.createNewFile();
        song.createNewFile();
        FileSystemManagerTest.Media.files = new String[]{clip.getPath(), song.getPath()};
        Robolectric.setupContentProvider(FileSystemManagerTest.Media.class, MediaStore.AUTHORITY);

        FileExplorerActivity explorer = Robolectric.buildActivity(FileExplorerActivity.class).setup().get();
        explorer.openPath("video://");
        assertEquals(List.of("clip.mp4"), FileExplorerActivityTest.shownNames(explorer));
        // the page's own name in the title, not "/"
        assertEquals("Video", explorer.getTitle().toString());
    }
}
