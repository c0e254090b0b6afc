/*
 * Renders a layer whose content is an image file path by decoding that file and uploading the
 * bitmap into the given GL texture for each frame.
 */
package app.core;

import android.graphics.Bitmap;
import android.text.TextUtils;

import com.fenlerex.screen.recorder.media.glutils.GlUtils;
import com.fenlerex.screen.recorder.media.util.BitmapUtils;
import com.fenlerex.screen.recorder.media.util.VideoSize;

class BitmapLayerRenderer extends LayerRenderer<String> {
    private Bitmap decodeBitmap(String path, VideoSize size) {
        if (TextUtils.isEmpty(path)) {
            return null;
        }
        // The second argument is width times height, for example 1280 × 720 = 921600.
        return BitmapUtils.decodeBitmap(path, size.getWidth() * size.getHeight());
    }

    @Override
    boolean applyFrame(int textureId, VideoSize renderSize) {
        return GlUtils.loadTexture(textureId, decodeBitmap((String) this.layer.content, renderSize), true);
    }

    @Override
    public void release() {
        super.release();
    }
}
