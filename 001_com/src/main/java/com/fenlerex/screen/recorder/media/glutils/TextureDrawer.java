package com.fenlerex.screen.recorder.media.glutils;

import android.graphics.SurfaceTexture;
import android.opengl.GLES11Ext;
import android.opengl.GLES20;
import android.opengl.Matrix;

import app.core.GlProgram;

import java.nio.FloatBuffer;

/**
 * Draws a decoder's surface texture (an external texture this drawer makes) over the whole
 * viewport, turned clockwise by quarter turns. Every method runs on the GL thread.
 */
public class TextureDrawer {
    private static final float[] QUAD = {-1f, -1f, 1f, -1f, -1f, 1f, 1f, 1f};
    private static final float[] TEXTURE = {0f, 0f, 1f, 0f, 0f, 1f, 1f, 1f};

    private final GlProgram program = new GlProgram();
    private final FloatBuffer vertices = GlUtils.createFloatBuffer(QUAD);
    private final FloatBuffer texCoords = GlUtils.createFloatBuffer(TEXTURE);
    private final float[] mvpMatrix = new float[16];
    private final float[] stMatrix = new float[16];
    private int textureId = -1;
    private int rotation;

    public void init() {
        program.init();
        textureId = GlUtils.createTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES);
        Matrix.setIdentityM(mvpMatrix, 0);
    }

    public int getTextureId() {
        return textureId;
    }

    /** Turns the picture further by this many degrees (clockwise). */
    public void rotate(int degrees) {
        rotation = ((rotation + degrees) % 360 + 360) % 360;
        Matrix.setRotateM(mvpMatrix, 0, -rotation, 0f, 0f, 1f);
    }

    /** Draws the frame the caller has latched with updateTexImage. */
    public void draw(SurfaceTexture surfaceTexture) {
        surfaceTexture.getTransformMatrix(stMatrix);
        program.draw(textureId, vertices, 8, 2, 4, texCoords, 8, mvpMatrix, stMatrix, null,
                surfaceTexture.getTimestamp() / 1000);
    }

    public void release() {
        program.destroy();
        if (textureId > 0) {
            GLES20.glDeleteTextures(1, new int[]{textureId}, 0);
            textureId = -1;
        }
    }
}
