package com.pelvorix.android.pop.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Environment;
import android.provider.MediaStore;

import com.pelvorix.fs.FileSystemManagerTest;

import java.io.File;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;

/** B6/B7/B8: video://, music:// and app:// open in the explorer and list the device's videos, music and apps. */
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
        PackageInfo app = new PackageInfo();
        app.packageName = "org.example.notes";
        app.applicationInfo = new ApplicationInfo();
        app.applicationInfo.packageName = app.packageName;
        app.applicationInfo.sourceDir = clip.getPath();
        app.applicationInfo.nonLocalizedLabel = "Notes";
        Shadows.shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(app);

        FileExplorerActivity explorer = Robolectric.buildActivity(FileExplorerActivity.class).setup().get();
        explorer.openPath("video://");
        assertEquals(List.of("clip.mp4"), FileExplorerActivityTest.shownNames(explorer));
        explorer.openPath("music://");
        assertEquals(List.of("song.mp3"), FileExplorerActivityTest.shownNames(explorer));
        explorer.openPath("app://");
        assertTrue(FileExplorerActivityTest.shownNames(explorer).contains("Notes"));
    }
}
