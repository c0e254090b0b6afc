package app.core;

import com.fenlerex.screen.recorder.media.glutils.GlUtils;
import com.fenlerex.screen.recorder.media.util.VideoSize;
import com.fenlerex.screen.recorder.utils.BitmapUtils;

/**
 * A background picture read from the image file at the given path, scaled to the surface.
 */
public class StringBackground extends Background<String> {
    @Override
    boolean load(int textureId, VideoSize surfaceSize) {
        int width = surfaceSize.getWidth();
        int height = surfaceSize.getHeight();
        return GlUtils.loadTexture(textureId,
                BitmapUtils.decodeScaledBitmap(filter.value, width * height, width, height), true);
    }
}
