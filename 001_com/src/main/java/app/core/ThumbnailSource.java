/*
 * Decodes sampled bitmap regions, reports availability, frees resources and reads image dimensions
 * from a Uri.
 */
package app.core;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.Rect;
import android.net.Uri;

public interface ThumbnailSource {
    boolean isAvailable();
    void recycle();
    Bitmap decodeRegion(Rect rect, int sampleSize);

    Point readDimensions(Context context, Uri uri) throws Exception;
}
