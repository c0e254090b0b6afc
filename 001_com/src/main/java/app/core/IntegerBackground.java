package app.core;

import android.graphics.Bitmap;

import com.fenlerex.screen.recorder.media.glutils.GlUtils;
import com.fenlerex.screen.recorder.media.util.VideoSize;

/**
 * A background of one colour, given as an ARGB int.
 */
public class IntegerBackground extends Background<Integer> {
    @Override
    boolean load(int textureId, VideoSize surfaceSize) {
        Bitmap bitmap = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(filter.value);
        return GlUtils.loadTexture(textureId, bitmap, true);
    }
}
