package com.fenlerex.screen.recorder.media.util;

import android.graphics.Bitmap;
import android.graphics.Matrix;

/**
 * Bitmap helpers for the render engine.
 */
public class BitmapUtils {

    /**
     * Returns the bitmap upside down (GL reads rows bottom first); with recycle the source is
     * recycled.
     */
    public static Bitmap flipVertical(Bitmap bitmap, boolean recycle) {
        Matrix matrix = new Matrix();
        matrix.postScale(1f, -1f);
        Bitmap flipped = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        if (recycle && flipped != bitmap) {
            bitmap.recycle();
        }
        return flipped;
    }
}
