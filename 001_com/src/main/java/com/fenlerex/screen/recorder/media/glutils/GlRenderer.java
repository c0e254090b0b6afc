package com.fenlerex.screen.recorder.media.glutils;

import android.graphics.Bitmap;
import android.graphics.SurfaceTexture;
import android.opengl.EGL14;
import android.opengl.EGLConfig;
import android.opengl.EGLContext;
import android.opengl.EGLDisplay;
import android.opengl.EGLSurface;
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
 * Renders the frames a decoder writes into its input surface onto an off-screen pbuffer of the
 * given size and reads each one back. The GL context is made on the thread that first asks for
 * the input surface, and every later call comes from that thread. With async the decoder renders
 * on its own thread, so a capture waits for the frame to arrive. Subclasses set the viewport
 * before the frame is drawn and draw their own layers after it.
 */
public abstract class GlRenderer implements SurfaceTexture.OnFrameAvailableListener {
    private static final float[] VERTICES = {-1f, -1f, 0, 1f, -1f, 0, -1f, 1f, 0, 1f, 1f, 0};
    private static final float[] TEXCOORDS = {0f, 0f, 1f, 0f, 0f, 1f, 1f, 1f};
    private static final long FRAME_WAIT_MS = 2000;

    protected final int width;
    protected final int height;
    private final boolean async;
    private final Object frameLock = new Object();
    private boolean frameAvailable;
    private volatile boolean stopped;
    private int rotation;
    private int frameWidth;
    private int frameHeight;

    private EGLDisplay display = EGL14.EGL_NO_DISPLAY;
    private EGLContext context = EGL14.EGL_NO_CONTEXT;
    private EGLSurface pbuffer = EGL14.EGL_NO_SURFACE;
    private GlProgram program;
    private int textureId;
    private SurfaceTexture surfaceTexture;
    private Surface inputSurface;
    protected final FloatBuffer texBuffer = GlUtils.createFloatBuffer(TEXCOORDS);
    private final FloatBuffer vertexBuffer = GlUtils.createFloatBuffer(VERTICES);
    private final float[] mvpMatrix = new float[16];
    private final float[] stMatrix = new float[16];

    public GlRenderer(int width, int height, boolean async) {
        this.width = width;
        this.height = height;
        this.async = async;
        Matrix.setIdentityM(mvpMatrix, 0);
    }

    /**
     * Sets the viewport (and scissor) the video frame is drawn into.
     */
    public void prepareViewport(long timeUs) {
        GLES20.glViewport(0, 0, width, height);
    }

    /**
     * Draws whatever goes over the video frame.
     */
    public void drawFrame(long timeUs) {
    }

    public void releaseResources() {
    }

    @CallSuper
    public void onRelease() {
        releaseResources();
    }

    @CallSuper
    public void onRotationChanged(int rotation) {
        this.rotation = rotation;
        Matrix.setRotateM(mvpMatrix, 0, -rotation, 0f, 0f, 1f);
    }

    public int getRotation() {
        return rotation;
    }

    public void setFrameSize(int frameWidth, int frameHeight) {
        this.frameWidth = frameWidth;
        this.frameHeight = frameHeight;
    }

    public Surface getInputSurface() {
        if (inputSurface == null) {
            initGl();
        }
        return inputSurface;
    }

    private void initGl() {
        display = EGL14.eglGetDisplay(EGL14.EGL_DEFAULT_DISPLAY);
        int[] version = new int[2];
        if (display == EGL14.EGL_NO_DISPLAY || !EGL14.eglInitialize(display, version, 0, version, 1)) {
            throw new RuntimeException("unable to initialize EGL14");
        }
        int[] attributes = {EGL14.EGL_RED_SIZE, 8, EGL14.EGL_GREEN_SIZE, 8, EGL14.EGL_BLUE_SIZE, 8,
                EGL14.EGL_ALPHA_SIZE, 8, EGL14.EGL_RENDERABLE_TYPE, EGL14.EGL_OPENGL_ES2_BIT,
                EGL14.EGL_SURFACE_TYPE, EGL14.EGL_PBUFFER_BIT, EGL14.EGL_NONE};
        EGLConfig[] configs = new EGLConfig[1];
        int[] count = new int[1];
        if (!EGL14.eglChooseConfig(display, attributes, 0, configs, 0, 1, count, 0) || count[0] <= 0) {
            throw new RuntimeException("unable to find an RGBA8888 ES2 EGL config");
        }
        context = EGL14.eglCreateContext(display, configs[0], EGL14.EGL_NO_CONTEXT,
                new int[]{EGL14.EGL_CONTEXT_CLIENT_VERSION, 2, EGL14.EGL_NONE}, 0);
        pbuffer = EGL14.eglCreatePbufferSurface(display, configs[0],
                new int[]{EGL14.EGL_WIDTH, width, EGL14.EGL_HEIGHT, height, EGL14.EGL_NONE}, 0);
        if (context == EGL14.EGL_NO_CONTEXT || pbuffer == EGL14.EGL_NO_SURFACE
                || !EGL14.eglMakeCurrent(display, pbuffer, pbuffer, context)) {
            throw new RuntimeException("unable to create the offscreen EGL surface");
        }
        program = new GlProgram();
        program.init();
        textureId = GlUtils.createTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES);
        surfaceTexture = new SurfaceTexture(textureId);
        surfaceTexture.setOnFrameAvailableListener(this);
        inputSurface = new Surface(surfaceTexture);
    }

    @Override
    public void onFrameAvailable(SurfaceTexture st) {
        synchronized (frameLock) {
            frameAvailable = true;
            frameLock.notifyAll();
        }
    }

    /**
     * Makes a waiting capture give up.
     */
    public void stop() {
        synchronized (frameLock) {
            stopped = true;
            frameLock.notifyAll();
        }
    }

    /**
     * Draws the latest decoded frame and reads it back, bottom row first as GL stores it; null
     * when stopped or no frame came.
     */
    public Bitmap captureFrame(long timeUs) {
        if (surfaceTexture == null) {
            return null;
        }
        if (async) {
            synchronized (frameLock) {
                long deadline = System.currentTimeMillis() + FRAME_WAIT_MS;
                try {
                    while (!frameAvailable && !stopped && System.currentTimeMillis() < deadline) {
                        frameLock.wait(deadline - System.currentTimeMillis());
                    }
                } catch (InterruptedException e) {
                    return null;
                }
                if (!frameAvailable || stopped) {
                    return null;
                }
                frameAvailable = false;
            }
        }
        surfaceTexture.updateTexImage();
        surfaceTexture.getTransformMatrix(stMatrix);
        GLES20.glViewport(0, 0, width, height);
        GLES20.glClearColor(0f, 0f, 0f, 1f);
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
        prepareViewport(timeUs);
        program.draw(textureId, vertexBuffer, 3 * 4, 3, 4, texBuffer, 2 * 4, mvpMatrix, stMatrix, null, timeUs);
        drawFrame(timeUs);
        ByteBuffer pixels = ByteBuffer.allocateDirect(width * height * 4).order(ByteOrder.LITTLE_ENDIAN);
        GLES20.glReadPixels(0, 0, width, height, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, pixels);
        GlUtils.checkGlError("glReadPixels");
        pixels.rewind();
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.copyPixelsFromBuffer(pixels);
        return bitmap;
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
        if (display != EGL14.EGL_NO_DISPLAY) {
            EGL14.eglMakeCurrent(display, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_CONTEXT);
            EGL14.eglDestroySurface(display, pbuffer);
            EGL14.eglDestroyContext(display, context);
            EGL14.eglTerminate(display);
        }
        display = EGL14.EGL_NO_DISPLAY;
        context = EGL14.EGL_NO_CONTEXT;
        pbuffer = EGL14.EGL_NO_SURFACE;
    }
}
