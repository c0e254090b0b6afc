/*
 * Uploads bitmaps from a pool into a GL texture. needsDraw acquires the next bitmap and keeps it
 * in a field, and drawFrame loads it into the texture.
 */
package app.core;

import android.graphics.Bitmap;

import com.fenlerex.screen.recorder.media.glutils.GlUtils;
import com.fenlerex.screen.recorder.media.util.VideoSize;

public class BitmapFrameSource extends DecorationTarget<BitmapPool> {

    private Bitmap bitmap;

    @Override
    boolean drawFrame(int textureId, VideoSize size) {
        boolean drawn = GlUtils.loadTexture(textureId, bitmap);
        // The bitmap goes back to the pool and the field is cleared whether or not the upload
        // succeeded.
        config.src.release(bitmap);
        bitmap = null;
        return drawn;
    }

    @Override
    boolean needsDraw() {
        bitmap = config.src.acquire();
        return bitmap != null;
    }

    @Override
    public boolean isEnabled() {
        return !config.src.isClosed();
    }
}
