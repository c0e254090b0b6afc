package app.core;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import org.robolectric.RuntimeEnvironment;
import com.fenlerex.screen.recorder.provider.entity.MediaEntity;
import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Loading the screenshot gallery: the pictures in the screenshot folder, with their times, and nothing else. */
@RunWith(RobolectricTestRunner.class)
public class MediaStoreQueryTest {
    @Test
    public void listsThePicturesOfTheScreenshotFolder() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        File sdcard = android.os.Environment.getExternalStorageDirectory();
        sdcard.mkdirs();
        org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(sdcard, android.os.Environment.MEDIA_MOUNTED);
        // the scanned folders' place can outlive the test that left recordings, GIFs or edits there
        List<String> scanned = new ArrayList<>(StoragePaths.RecordMasterPaths.getScreenshotPaths());
        scanned.addAll(StoragePaths.RecordMasterPaths.getEditPaths());
        scanned.addAll(StoragePaths.RecordMasterPaths.getGifPaths());
        for (String path : scanned) {
            com.pelvorix.fs.util.FileUtils.deleteRecursively(new File(path));
        }
        File folder = new File(StoragePaths.RecordMasterPaths.getScreenshotPaths().get(0));
        folder.mkdirs();
        File shot = new File(folder, "shot1.png");
        File photo = new File(folder, "shot2.JPG");
        for (File file : new File[]{shot, photo, new File(folder, "notes.txt")}) {
            file.createNewFile();
        }
        shot.setLastModified(1_700_000_000_000L);

        List<String> paths = new ArrayList<>();
        long shotTime = 0;
        for (MediaEntity entity : MediaStoreQuery.scanAllMedia(context)) {
            paths.add(new File(entity.getPath()).getName());
            if (entity.getPath().endsWith("shot1.png")) {
                shotTime = entity.getCreateTime();
            }
        }
        Collections.sort(paths);
        assertEquals("[shot1.png, shot2.JPG]", paths.toString());
        // seconds, from the file when the media store has no row
        assertEquals(1_700_000_000L, shotTime);
    }
}
