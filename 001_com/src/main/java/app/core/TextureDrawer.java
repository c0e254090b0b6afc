package app.core;

import java.nio.FloatBuffer;
import java.nio.ShortBuffer;

/**
 * Draws a texture with a GL program: init and destroy run on the GL thread around any draws.
 */
public interface TextureDrawer {
    int getTextureTarget();

    void init();

    void draw(int textureId, FloatBuffer vertexBuffer, int vertexStride, int coordsPerVertex,
              int vertexCount, FloatBuffer texBuffer, int texStride, float[] mvpMatrix,
              float[] stMatrix, ShortBuffer indices, long timestampUs);

    void destroy();
}
