package com.fenlerex.screen.recorder.media.glutils;

import android.graphics.Bitmap;
import android.graphics.Rect;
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

import com.fenlerex.screen.recorder.media.util.ScaleTypeUtil;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import app.core.GlProgram;

/**
 * Renders the frames a decoder writes into its input surface onto an off-screen pbuffer of the
 * grab size, on the thread that called init, and reads the latest one back as a bitmap.
 */
public class OffscreenRenderer implements SurfaceTexture.OnFrameAvailableListener {
    private static final float[] VERTICES = {-1f, -1f, 0, 1f, -1f, 0, -1f, 1f, 0, 1f, 1f, 0};
    private static final float[] TEXCOORDS = {0f, 0f, 1f, 0f, 0f, 1f, 1f, 1f};

    private final int width;
    private final int height;
    private final Object frameLock = new Object();
    private boolean frameAvailable;
    private volatile boolean stopped;

    private EGLDisplay display = EGL14.EGL_NO_DISPLAY;
    private EGLContext context = EGL14.EGL_NO_CONTEXT;
    private EGLSurface pbuffer = EGL14.EGL_NO_SURFACE;
    private GlProgram program;
    private int textureId;
    private SurfaceTexture surfaceTexture;
    private Surface inputSurface;
    private final FloatBuffer vertexBuffer = GlUtils.createFloatBuffer(VERTICES);
    private final FloatBuffer texBuffer = GlUtils.createFloatBuffer(TEXCOORDS);
    private final float[] mvpMatrix = new float[16];
    private final float[] stMatrix = new float[16];
    private Rect viewport;

    public OffscreenRenderer(int width, int height) {
        this.width = width;
        this.height = height;
        this.viewport = new Rect(0, 0, width, height);
        Matrix.setIdentityM(mvpMatrix, 0);
    }

    /**
     * Creates the GL context and pbuffer current on this thread, and the input surface. With
     * flipVertical the read-back bitmap comes out top row first.
     */
    public void init(boolean flipVertical) {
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
        GlUtils.flipVertical(texBuffer, flipVertical);
    }

    /**
     * Places the source frame in the grab area as the scale type says.
     */
    public void setSourceSize(int sourceWidth, int sourceHeight, ScaleTypeUtil.ScaleType scaleType) {
        viewport = ScaleTypeUtil.computeScaledRect(width, height, sourceWidth, sourceHeight, scaleType);
    }

    public Surface getInputSurface() {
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
     * Makes a waiting readBitmap give up.
     */
    public void stop() {
        synchronized (frameLock) {
            stopped = true;
            frameLock.notifyAll();
        }
    }

    /**
     * Waits for the next decoded frame, draws it and reads the pixels back; null once stopped.
     */
    public Bitmap readBitmap() throws InterruptedException {
        synchronized (frameLock) {
            while (!frameAvailable && !stopped) {
                frameLock.wait();
            }
            if (stopped) {
                return null;
            }
            frameAvailable = false;
        }
        surfaceTexture.updateTexImage();
        surfaceTexture.getTransformMatrix(stMatrix);
        GLES20.glViewport(0, 0, width, height);
        GLES20.glClearColor(0f, 0f, 0f, 1f);
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
        // GL's y axis starts at the bottom, the rect's at the top.
        GLES20.glViewport(viewport.left, height - viewport.bottom, viewport.width(), viewport.height());
        program.draw(textureId, vertexBuffer, 3 * 4, 3, 4, texBuffer, 2 * 4, mvpMatrix, stMatrix, null,
                surfaceTexture.getTimestamp() / 1000);
        ByteBuffer pixels = ByteBuffer.allocateDirect(width * height * 4).order(ByteOrder.LITTLE_ENDIAN);
        GLES20.glReadPixels(0, 0, width, height, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, pixels);
        GlUtils.checkGlError("glReadPixels");
        pixels.rewind();
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.copyPixelsFromBuffer(pixels);
        return bitmap;
    }

    public void release() {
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
