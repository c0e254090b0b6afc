package com.fenlerex.screen.recorder.media.glutils;

import android.graphics.SurfaceTexture;
import android.opengl.GLES11Ext;
import android.opengl.GLES20;
import android.opengl.Matrix;
import android.view.Surface;

import androidx.annotation.CallSuper;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import app.core.GlProgram;

/**
 * Draws the frames written into its input surface onto the EGL surface current on the calling
 * thread (an encoder's), at the output size. Subclasses draw what goes behind the video and set
 * its viewport before it is drawn.
 */
public abstract class RenderSurface implements SurfaceTexture.OnFrameAvailableListener {
    private static final float[] VERTICES = {-1f, -1f, 0, 1f, -1f, 0, -1f, 1f, 0, 1f, 1f, 0};
    private static final float[] TEXCOORDS = {0f, 0f, 1f, 0f, 0f, 1f, 1f, 1f};

    private final Object frameLock = new Object();
    private boolean frameAvailable;
    private int outputWidth;
    private int outputHeight;
    private int inputWidth;
    private int inputHeight;
    private int rotation;
    private GlProgram program;
    private int textureId;
    private SurfaceTexture surfaceTexture;
    private Surface inputSurface;
    private final FloatBuffer vertexBuffer = GlUtils.createFloatBuffer(VERTICES);
    private final FloatBuffer texBuffer = GlUtils.createFloatBuffer(TEXCOORDS);
    private final float[] mvpMatrix = new float[16];
    private final float[] stMatrix = new float[16];

    protected RenderSurface() {
        Matrix.setIdentityM(mvpMatrix, 0);
    }

    public abstract void onDrawBackground(long timeUs);

    public abstract void onBeforeDrawVideo(long timeUs);

    /**
     * Creates the program and input surface; the GL context must be current.
     */
    @CallSuper
    public void onInit() {
        program = new GlProgram();
        program.init();
        textureId = GlUtils.createTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES);
        surfaceTexture = new SurfaceTexture(textureId);
        if (inputWidth > 0 && inputHeight > 0) {
            surfaceTexture.setDefaultBufferSize(inputWidth, inputHeight);
        }
        surfaceTexture.setOnFrameAvailableListener(this);
        inputSurface = new Surface(surfaceTexture);
    }

    public void onRelease() {
    }

    public void setOutputSize(int width, int height) {
        outputWidth = width;
        outputHeight = height;
    }

    public void setInputSize(int width, int height) {
        inputWidth = width;
        inputHeight = height;
    }

    public int getRotation() {
        return rotation;
    }

    public void setRotation(int rotation) {
        this.rotation = rotation;
        Matrix.setRotateM(mvpMatrix, 0, -rotation, 0f, 0f, 1f);
    }

    /**
     * Flips the video upside down, for surfaces whose rows run the other way.
     */
    public void setVisible(boolean flipped) {
        GlUtils.flipVertical(texBuffer, flipped);
    }

    public Surface getInputSurface() {
        if (inputSurface == null) {
            onInit();
        }
        return inputSurface;
    }

    @Override
    public void onFrameAvailable(SurfaceTexture st) {
        synchronized (frameLock) {
            frameAvailable = true;
            frameLock.notifyAll();
        }
    }

    /**
     * Waits up to timeoutMs (below 0: as long as it takes) for a new input frame and latches it;
     * false when none came.
     */
    public boolean awaitFrame(int timeoutMs) {
        synchronized (frameLock) {
            long deadline = System.currentTimeMillis() + timeoutMs;
            try {
                while (!frameAvailable) {
                    if (timeoutMs < 0) {
                        frameLock.wait();
                    } else {
                        long left = deadline - System.currentTimeMillis();
                        if (left <= 0) {
                            return false;
                        }
                        frameLock.wait(left);
                    }
                }
            } catch (InterruptedException e) {
                return false;
            }
            frameAvailable = false;
        }
        surfaceTexture.updateTexImage();
        return true;
    }

    public void drawFrame(long timeUs) {
        surfaceTexture.getTransformMatrix(stMatrix);
        GLES20.glViewport(0, 0, outputWidth, outputHeight);
        GLES20.glClearColor(0f, 0f, 0f, 1f);
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
        onDrawBackground(timeUs);
        onBeforeDrawVideo(timeUs);
        program.draw(textureId, vertexBuffer, 3 * 4, 3, 4, texBuffer, 2 * 4, mvpMatrix, stMatrix, null, timeUs);
        GLES20.glDisable(GLES20.GL_SCISSOR_TEST);
        GLES20.glViewport(0, 0, outputWidth, outputHeight);
    }

    public ByteBuffer readPixels() {
        return readPixels(false);
    }

    /**
     * The output as RGBA rows, bottom row first as GL stores them, or top row first with flip.
     */
    public ByteBuffer readPixels(boolean flip) {
        int rowBytes = outputWidth * 4;
        ByteBuffer pixels = ByteBuffer.allocateDirect(rowBytes * outputHeight).order(ByteOrder.LITTLE_ENDIAN);
        GLES20.glReadPixels(0, 0, outputWidth, outputHeight, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, pixels);
        if (flip) {
            byte[] top = new byte[rowBytes];
            byte[] bottom = new byte[rowBytes];
            for (int y = 0; y < outputHeight / 2; y++) {
                pixels.position(y * rowBytes);
                pixels.get(top);
                pixels.position((outputHeight - 1 - y) * rowBytes);
                pixels.get(bottom);
                pixels.position(y * rowBytes);
                pixels.put(bottom);
                pixels.position((outputHeight - 1 - y) * rowBytes);
                pixels.put(top);
            }
        }
        pixels.rewind();
        return pixels;
    }

    public void release() {
        onRelease();
        if (inputSurface != null) {
            inputSurface.release();
            inputSurface = null;
        }
        if (surfaceTexture != null) {
            surfaceTexture.release();
            surfaceTexture = null;
        }
        if (program != null) {
            program.destroy();
            program = null;
        }
        if (textureId > 0) {
            GLES20.glDeleteTextures(1, new int[]{textureId}, 0);
            textureId = 0;
        }
    }
}
