/*
 * Draws decoded video frames on a GLSurfaceView. When the GL surface is created it builds a
 * TextureDrawer, a SurfaceTexture on the drawer's texture and a Surface over it, which goes to the
 * listener to receive frames. New frames, crop changes and rotation changes all call
 * listener.onFrameReady, and onDrawFrame then latches the latest image and draws it into the
 * viewport from updateViewport. Video size, surface size, rotation, scale type and an optional
 * crop region set that viewport; with a crop, a scissor rectangle limits drawing to the cropped
 * area.
 */
package com.fenlerex.screen.recorder.player.exo;

import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.SurfaceTexture;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.view.Surface;

import com.fenlerex.screen.recorder.media.glutils.TextureDrawer;
import com.fenlerex.screen.recorder.media.util.ScaleTypeUtil;
import com.fenlerex.screen.recorder.media.util.MediaLog;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

class GLVideoRenderer implements GLSurfaceView.Renderer,SurfaceTexture.OnFrameAvailableListener {

    public interface RendererListener {
        void onSurfaceReady(Surface surface);
        void onFrameReady();
    }
    private RendererListener listener;
    private TextureDrawer filter;

    /**
     * Sizes start at -1 so updateViewport does nothing until both video and surface sizes are
     * positive.
     */
    private int surfaceWidth = -1;
    private int surfaceHeight = -1;
    private int videoWidth = -1;
    private int videoHeight = -1;
    private SurfaceTexture surfaceTexture;
    private Rect viewport = new Rect();
    private int rotation = 0;
    private RectF cropRegion;
    private Rect scissorRect;
    private ScaleTypeUtil.ScaleType scaleType = ScaleTypeUtil.ScaleType.FIT_XY;

    GLVideoRenderer(RendererListener listener) {
        this.listener = listener;
    }

    private void updateViewport() {
        if (videoWidth <= 0 || videoHeight <= 0 || surfaceWidth <= 0 || surfaceHeight <= 0) {
            return;
        }
        // 90 and 270 swap width and height, e.g. a 1920x1080 video at 90 degrees is fitted as
        // 1080x1920.
        boolean rotate90 = (rotation / 90) % 2 != 0;
        int rotatedVideoWidth = rotate90 ? videoHeight : videoWidth;
        int rotatedVideoHeight = rotate90 ? videoWidth : videoHeight;

        // Crop coordinates share the rotated video's pixel space. If a 500x500 crop at left 100
        // fits to a 1000x1000 rect at 0,0, the ratio is 2, so viewport.left is 0 - 100*2 = -200
        // and a 1000-wide video spans -200 to 1800, with the scissor clipping to the crop rect.
        if (cropRegion != null && cropRegion.width() > 0 && cropRegion.height() > 0) {
            // Fit the crop region into the surface and scale the whole video by the same ratio.
            Rect cropRect = ScaleTypeUtil.computeScaledRect(surfaceWidth, surfaceHeight,
                    (int) cropRegion.width(), (int) cropRegion.height(), scaleType);
            scissorRect = cropRect;
            MediaLog.logInfo("GLVideoRender", "video crop rect:" + scissorRect.toString());
            float scaleWidthRatio = cropRect.width() * 1.0f / cropRegion.width();
            float scaleHeightRatio = cropRect.height() * 1.0f / cropRegion.height();
            viewport.left = (int) (cropRect.left - cropRegion.left * scaleWidthRatio);
            viewport.top = (int) (cropRect.top - cropRegion.top * scaleHeightRatio);
            viewport.right = (int) (viewport.left + rotatedVideoWidth * scaleWidthRatio);
            viewport.bottom = (int) (viewport.top + rotatedVideoHeight * scaleHeightRatio);
        } else {
            scissorRect = null;
            viewport = ScaleTypeUtil.computeScaledRect(surfaceWidth, surfaceHeight,
                    rotatedVideoWidth, rotatedVideoHeight, scaleType);
        }
    }

    public void setVideoSize(int videoWidth, int videoHeight) {
        this.videoWidth = videoWidth;
        this.videoHeight = videoHeight;
        updateViewport();
    }

    public void release() {
        if (surfaceTexture != null) {
            surfaceTexture.release();
        }
        if (filter != null) {
            filter.release();
        }
    }

    public void setCropRegion(RectF cropRegion) {
        if ((cropRegion == null && this.cropRegion == null)
                || (cropRegion != null && cropRegion.equals(this.cropRegion))) {
            return;
        }

        this.cropRegion = cropRegion;
        updateViewport();
        // Called directly to make the listener redraw with the new viewport even without a new
        // frame; onFrameAvailable reads only listener, not its argument.
        onFrameAvailable(surfaceTexture);

    }

    public void setRotation(int rotation) {
        if (rotation != 0 && rotation != 90 && rotation != 180 && rotation != 270) {
            throw new IllegalArgumentException("Unsupported angle: " + rotation);
        }

        // Takes effect only once the drawer exists; the drawer turns by the difference, e.g. 90 to
        // 270 rotates it by 180.
        if (filter != null && rotation != this.rotation) {
            filter.rotate(rotation - this.rotation);
            this.rotation = rotation;
            updateViewport();
            onFrameAvailable(surfaceTexture);
        }
    }

    @Override
    public void onDrawFrame(GL10 gl) {
        if (surfaceTexture == null) {
            return;
        }

        // updateTexImage latches the newest frame into the texture and must run on the GL thread
        // before drawing.
        surfaceTexture.updateTexImage();

        // Apply crop by using scissors
        GLES20.glViewport(viewport.left, surfaceHeight - viewport.top - viewport.height(),
                viewport.width(), viewport.height()); // flip y
        if (scissorRect != null) {
            GLES20.glEnable(GLES20.GL_SCISSOR_TEST);
            GLES20.glScissor(scissorRect.left, surfaceHeight - scissorRect.top - scissorRect.height(),
                    scissorRect.width(), scissorRect.height()); // flip y
        }
        try{
            filter.draw(surfaceTexture);
        }catch (Exception e){

        }

        // Scissor and viewport are restored after each draw so the crop does not carry into other
        // drawing on this surface.
        GLES20.glDisable(GLES20.GL_SCISSOR_TEST);
        // Reset
        GLES20.glViewport(0, 0, surfaceWidth, surfaceHeight);

    }

    @Override
    public synchronized void onFrameAvailable(SurfaceTexture surfaceTexture) {
        if (listener != null) {
            listener.onFrameReady();
        }
    }

    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {
        MediaLog.logInfo("GLVideoRender", "onSurfaceChanged " + width + " " + height);
        surfaceWidth = width;
        surfaceHeight = height;
        // The computed viewport is applied per frame in onDrawFrame; here the whole surface is
        // set.
        updateViewport();
        GLES20.glViewport(0, 0, width, height);
    }

    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        MediaLog.logInfo("GLVideoRender", "onSurfaceCreated");
        filter = new TextureDrawer();
        //用filter的Texture进行新建SurfaceTexture；
        filter.init();
        // A new drawer starts unrotated, so the stored angle is applied to it again.
        if (rotation != 0) {
            filter.rotate(rotation);
        }
        surfaceTexture = new SurfaceTexture(filter.getTextureId());
        //设置帧可用的监听，从外部的回调过来；
        surfaceTexture.setOnFrameAvailableListener(this);
        if (listener != null) {
            listener.onSurfaceReady(new Surface(surfaceTexture));
        }
    }
}
