package app.core;

import android.graphics.Bitmap;
import android.opengl.GLES20;
import android.opengl.Matrix;

import com.fenlerex.screen.recorder.media.glutils.GlUtils;

import java.nio.FloatBuffer;

/**
 * Draws the selector's picture over the whole surface while its time range lasts.
 */
public class BackgroundRenderer {
    private static final float[] VERTICES = {-1f, -1f, 0, 1f, -1f, 0, -1f, 1f, 0, 1f, 1f, 0};
    private static final float[] TEXCOORDS = {0f, 1f, 1f, 1f, 0f, 0f, 1f, 0f};

    private final TimedFrameSelector selector;
    private final FloatBuffer vertexBuffer = GlUtils.createFloatBuffer(VERTICES);
    private final FloatBuffer texBuffer = GlUtils.createFloatBuffer(TEXCOORDS);
    private final float[] identity = new float[16];
    private SimpleTextureDrawer drawer;
    private int textureId = -1;
    private Object loaded;
    private int width;
    private int height;

    public BackgroundRenderer(TimedFrameSelector selector) {
        this.selector = selector;
        Matrix.setIdentityM(identity, 0);
    }

    public void setSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public void draw(long timeUs) {
        TimedOverlay frame = selector.findFrame(timeUs);
        if (frame == null || !(frame.value instanceof Bitmap)) {
            return;
        }
        if (drawer == null) {
            drawer = new SimpleTextureDrawer();
            drawer.init();
            textureId = GlUtils.createTexture(GLES20.GL_TEXTURE_2D);
        }
        if (loaded != frame.value && GlUtils.loadTexture(textureId, (Bitmap) frame.value, false)) {
            loaded = frame.value;
        }
        GLES20.glViewport(0, 0, width, height);
        GLES20.glEnable(GLES20.GL_BLEND);
        GLES20.glBlendFunc(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA);
        drawer.draw(textureId, vertexBuffer, 3 * 4, 3, 4, texBuffer, 2 * 4, identity, identity, null, timeUs);
        GLES20.glDisable(GLES20.GL_BLEND);
    }

    public void release() {
        if (drawer != null) {
            drawer.destroy();
            drawer = null;
        }
        if (textureId > 0) {
            GLES20.glDeleteTextures(1, new int[]{textureId}, 0);
            textureId = -1;
        }
        loaded = null;
    }
}
