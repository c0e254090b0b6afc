package com.fenlerex.screen.recorder.picture;

import static com.pelvorix.android.view.ArchiveFileGridViewWrapperTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import app.core.StoragePaths;
import app.core.ViewIds;
import com.fenlerex.screen.recorder.picture.crop.CropImageView;
import com.fenlerex.screen.recorder.picture.picker.MediaPreviewActivity;
import com.fenlerex.screen.recorder.picture.ui.MosaicView;
import java.io.File;
import java.io.FileOutputStream;
import java.util.function.BooleanSupplier;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowEnvironment;

/** Editing a picture: mosaic strokes and a crop, then Save writes the edited file and opens its preview. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PictureEditActivityTest {
    @Rule public TemporaryFolder folder = new TemporaryFolder();

    private static void drag(View view, float x0, float y0, float x1, float y1) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x0, y0, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, (x0 + x1) / 2, (y0 + y1) / 2, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, x1, y1, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x1, y1, 0));
    }

    @Test
    public void mosaicAndCropThenSaveWritesTheEditedPicture() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        File sdcard = Environment.getExternalStorageDirectory();
        sdcard.mkdirs();
        ShadowEnvironment.setExternalStorageState(sdcard, Environment.MEDIA_MOUNTED);
        Bitmap source = Bitmap.createBitmap(400, 200, Bitmap.Config.ARGB_8888);
        source.eraseColor(Color.YELLOW);
        for (int x = 0; x < 400; x++) {
            for (int y = 0; y < 200; y++) {
                if ((x / 3 + y / 3) % 2 == 0) source.setPixel(x, y, Color.BLUE);
            }
        }
        File shot = folder.newFile("shot.png");
        try (FileOutputStream out = new FileOutputStream(shot)) {
            source.compress(Bitmap.CompressFormat.PNG, 100, out);
        }

        // the gallery's "edit" opens the editor in mosaic mode (function 1)
        PictureEditActivity.start(app, shot.getPath(), 1);
        Intent started = shadowOf(app).getNextStartedActivity();
        PictureEditActivity activity = Robolectric.buildActivity(PictureEditActivity.class, started).setup().get();
        View save = activity.findViewById(ViewIds.durec_save);
        waitFor(save::isEnabled);
        assertTrue(save.isEnabled());
        MosaicView mosaic = activity.findViewById(ViewIds.durec_picture_mosaic_view);
        Rect shown = mosaic.getImageDisplayRect();
        assertTrue(shown.width() > 0);

        drag(mosaic, shown.left + 10, shown.centerY(), shown.centerX(), shown.centerY());
        assertTrue(mosaic.hasMosaicEdits());

        // crop: the frame starts on the whole picture; its right edge is dragged to the middle
        activity.findViewById(ViewIds.durec_picture_edit_crop_view).performClick();
        CropImageView crop = activity.findViewById(ViewIds.durec_picture_crop_view);
        assertEquals(View.VISIBLE, crop.getVisibility());
        Rect frame = crop.getCropRect();
        drag(crop, frame.right, frame.centerY(), frame.centerX(), frame.centerY());
        assertTrue(crop.isCropCommitted());

        String editDir = StoragePaths.RecordMasterPaths.getEditPath();
        // the edit folder is shared with other tests that save an edited picture
        for (File old : new File(editDir).listFiles((dir, name) -> name.endsWith("_rmedited.jpg"))) old.delete();
        save.performClick();
        waitFor(activity::isFinishing);
        assertTrue(activity.isFinishing());

        File[] saved = new File(editDir).listFiles((dir, name) -> name.endsWith("_rmedited.jpg"));
        assertEquals(1, saved.length);
        Bitmap result = BitmapFactory.decodeFile(saved[0].getPath());
        // about the left half of the picture, the full height
        assertTrue(String.valueOf(result.getWidth()), Math.abs(result.getWidth() - 200) <= 8);
        assertEquals(200, result.getHeight(), 8);
        // under the stroke the 3-pixel checks became mosaic blocks a tenth of the picture wide
        int changes = 0;
        for (int x = 41; x < 180; x++) {
            boolean blue = Color.blue(result.getPixel(x, 100)) > Color.red(result.getPixel(x, 100));
            boolean before = Color.blue(result.getPixel(x - 1, 100)) > Color.red(result.getPixel(x - 1, 100));
            if (blue != before) changes++;
        }
        assertTrue(String.valueOf(changes), changes < 20);
        Intent preview = shadowOf(activity).getNextStartedActivity();
        assertEquals(MediaPreviewActivity.class.getName(), preview.getComponent().getClassName());
    }
}
