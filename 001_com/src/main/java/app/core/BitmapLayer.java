package app.core;

import android.graphics.Bitmap;

import com.fenlerex.screen.recorder.media.glutils.GlUtils;
import com.fenlerex.screen.recorder.media.util.VideoSize;

/**
 * A decoration showing a bitmap the caller holds; the bitmap stays the caller's.
 */
class BitmapLayer extends DecorationTarget<Bitmap> {
    @Override
    boolean drawFrame(int textureId, VideoSize videoSize) {
        return GlUtils.loadTexture(textureId, config.src, false);
    }
}
