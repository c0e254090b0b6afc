package app.core;

import android.opengl.GLES20;

import com.fenlerex.screen.recorder.media.glutils.GlUtils;
import com.fenlerex.screen.recorder.media.util.LongRangeUtils;
import com.fenlerex.screen.recorder.media.util.VideoSize;

/**
 * The picture drawn behind the video while a filter's range lasts: one 2D texture, loaded on the
 * GL thread the first time it is set up.
 */
public abstract class Background<T> {
    protected VideoFilter<T> filter;
    private int textureId = -1;
    private boolean loaded;

    public void configure(VideoFilter<T> filter) {
        this.filter = filter;
    }

    /**
     * Fills the texture with this background at the surface size.
     */
    abstract boolean load(int textureId, VideoSize surfaceSize);

    public boolean setup(VideoSize surfaceSize) {
        if (textureId <= 0) {
            textureId = GlUtils.createTexture(GLES20.GL_TEXTURE_2D);
        }
        if (!loaded && textureId > 0) {
            loaded = load(textureId, surfaceSize);
        }
        return loaded;
    }

    public int getTextureId() {
        return textureId;
    }

    public boolean isFinished(long timeUs) {
        return LongRangeUtils.isAfter(timeUs, filter.range);
    }

    public void release() {
        if (textureId > 0) {
            GLES20.glDeleteTextures(1, new int[]{textureId}, 0);
        }
        textureId = -1;
        loaded = false;
    }
}
