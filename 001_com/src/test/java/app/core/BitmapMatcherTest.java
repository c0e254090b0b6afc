package app.core;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.os.Looper;
import java.util.Random;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Seam matching for the long-screenshot stitcher. */
@RunWith(RobolectricTestRunner.class)
public class BitmapMatcherTest {

    private static Bitmap rows(int[] grey, int from, int count) {
        int width = 40;
        Bitmap bitmap = Bitmap.createBitmap(width, count, Bitmap.Config.ARGB_8888);
        int[] line = new int[width];
        for (int y = 0; y < count; y++) {
            int g = grey[from + y];
            java.util.Arrays.fill(line, 0xff000000 | g << 16 | g << 8 | g);
            bitmap.setPixels(line, 0, width, 0, y, width, 1);
        }
        return bitmap;
    }

    private static final class Result implements BitmapMatcher.MatchCallback {
        String outcome;
        BitmapMatcher.MatchResult result;
        public void onMatch(BitmapMatcher.MatchResult r) { outcome = "match"; result = r; }
        public void onNoMatch() { outcome = "none"; }
        public void onCancel() { outcome = "cancel"; }
    }

    @Test
    public void overlappingScreenshotsMeetAtTheSharedRows() {
        int[] grey = new int[200];
        Random random = new Random(7);
        for (int i = 0; i < grey.length; i++) {
            grey[i] = random.nextInt(256);
        }
        Result callback = new Result();
        // The second shot starts 60 rows further down the same page.
        new BitmapMatcher().match(rows(grey, 0, 120), rows(grey, 60, 120), callback).run();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("match", callback.outcome);
        assertEquals(60, callback.result.posA - callback.result.posB);

        Result other = new Result();
        new BitmapMatcher().match(rows(grey, 0, 120), Bitmap.createBitmap(30, 120, Bitmap.Config.ARGB_8888), other).run();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("none", other.outcome);
    }
}
