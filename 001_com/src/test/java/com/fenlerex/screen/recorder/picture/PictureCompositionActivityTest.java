package com.fenlerex.screen.recorder.picture;

import static com.pelvorix.android.view.ArchiveFileGridViewWrapperTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import androidx.recyclerview.widget.RecyclerView;
import app.core.ConfigStore;
import app.core.StoragePaths;
import app.core.ViewIds;
import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Random;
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

/** Stitching two overlapping screenshots into one long picture: the seam is matched, kept, and the result saved. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PictureCompositionActivityTest {
    @Rule public TemporaryFolder folder = new TemporaryFolder();

    /** Rows from..from+count of a 200-row page whose every row has its own grey. */
    private String shot(String name, int[] grey, int from, int count) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(400, count, Bitmap.Config.ARGB_8888);
        int[] line = new int[400];
        for (int y = 0; y < count; y++) {
            int g = grey[from + y];
            java.util.Arrays.fill(line, 0xff000000 | g << 16 | g << 8 | g);
            bitmap.setPixels(line, 0, 400, 0, y, 400, 1);
        }
        File file = folder.newFile(name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file.getPath();
    }

    private static View seamButton(RecyclerView list, int id) {
        return list.findViewHolderForAdapterPosition(0).itemView.findViewById(id);
    }

    @Test
    public void overlappingShotsAreStitchedAtTheirSeam() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        File sdcard = Environment.getExternalStorageDirectory();
        sdcard.mkdirs();
        ShadowEnvironment.setExternalStorageState(sdcard, Environment.MEDIA_MOUNTED);
        ConfigStore.getInstance(app).setStitchGuideNeeded(false);
        int[] grey = new int[200];
        Random random = new Random(3);
        for (int i = 0; i < grey.length; i++) {
            grey[i] = random.nextInt(256);
        }
        ArrayList<String> paths = new ArrayList<>();
        // the second shot starts 80 rows down the same page: 40 rows are in both
        paths.add(shot("a.png", grey, 0, 120));
        paths.add(shot("b.png", grey, 80, 120));

        PictureCompositionActivity.start(app, paths, "pictureList");
        Intent started = shadowOf(app).getNextStartedActivity();
        PictureCompositionActivity activity = Robolectric.buildActivity(PictureCompositionActivity.class, started).setup().get();
        RecyclerView list = activity.findViewById(ViewIds.durec_picture_stitch_recycler);
        waitFor(() -> list.findViewHolderForAdapterPosition(0) != null);

        // scissors on the seam: the matcher finds the shared rows, then the cut is kept
        seamButton(list, ViewIds.durec_stitch_scissors1).performClick();
        waitFor(() -> seamButton(list, ViewIds.durec_stitch_scissors2_container).getVisibility() == View.VISIBLE);
        seamButton(list, ViewIds.durec_stitch_scissors2).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        String editDir = StoragePaths.RecordMasterPaths.getEditPath();
        activity.findViewById(ViewIds.durec_save).performClick();
        waitFor(activity::isFinishing);
        assertTrue(activity.isFinishing());

        File[] saved = new File(editDir).listFiles((dir, name) -> name.endsWith("_rmedited.png"));
        assertEquals(1, saved.length);
        Bitmap result = BitmapFactory.decodeFile(saved[0].getPath());
        assertEquals(400, result.getWidth());
        // the page once: 200 rows, not the 240 of both shots
        assertEquals(200, result.getHeight(), 2);
        // and in order: each row of the long picture is that row of the page (the last may be lost to rounding)
        for (int row = 0; row < result.getHeight(); row++) {
            assertEquals("row " + row, grey[row], result.getPixel(50, row) & 0xff);
        }
    }
}
