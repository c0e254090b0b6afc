package app.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.graphics.Bitmap;
import android.util.Pair;
import ar.com.hjg.pngj.IImageLine;
import ar.com.hjg.pngj.ImageLineInt;
import ar.com.hjg.pngj.PngReader;
import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.Collections;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** Writing the stitched long screenshot as one PNG, band by band. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BitmapMinglerTest {
    @Rule public TemporaryFolder folder = new TemporaryFolder();

    private String shot(String name, int color) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(20, 50, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        File file = folder.newFile(name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file.getPath();
    }

    @Test
    public void bandsOfEachShotAreStackedIntoOnePng() throws Exception {
        BitmapMingler mingler = new BitmapMingler();
        String out = new File(folder.getRoot(), "long.png").getPath();
        mingler.setOutputPath(out);
        String result = mingler.mingle(Arrays.asList(shot("a.png", 0xffff0000), shot("b.png", 0xff0000ff)),
                Arrays.asList(new Pair<>(0, 30), new Pair<>(40, 10)));
        assertEquals(out, result);

        PngReader reader = new PngReader(new File(out));
        assertEquals(20, reader.imgInfo.cols);
        assertEquals(60, reader.imgInfo.rows); // 30 rows of the first, 30 (10..40) of the second
        int[] top = ((ImageLineInt) reader.readRow(0)).getScanline();
        assertEquals(255, top[0]);
        assertEquals(0, top[2]);
        IImageLine line = reader.readRow(45);
        int[] bottom = ((ImageLineInt) line).getScanline();
        assertEquals(0, bottom[0]);
        assertEquals(255, bottom[2]);
        reader.end();

        assertNull(mingler.mingle(Collections.singletonList(folder.newFile("empty.png").getPath()),
                Collections.singletonList(new Pair<>(0, 10))));
    }
}
