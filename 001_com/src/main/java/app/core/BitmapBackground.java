package app.core;

import android.graphics.Bitmap;

import com.fenlerex.screen.recorder.media.glutils.GlUtils;
import com.fenlerex.screen.recorder.media.util.VideoSize;

/**
 * A background picture the caller holds as a bitmap; the bitmap stays the caller's.
 */
public class BitmapBackground extends Background<Bitmap> {
    @Override
    boolean load(int textureId, VideoSize surfaceSize) {
        return GlUtils.loadTexture(textureId, filter.value, false);
    }
}
