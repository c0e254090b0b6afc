/*
 * Works out where a video frame lands on the output surface, given an optional crop rectangle, a
 * scale type and the current rotation. updateRects turns these inputs into viewportRect, where the
 * whole frame is drawn, and scissorRect, which clips the frame to the crop. It must run again
 * whenever the crop or the rotation changes. prepareViewport applies both rectangles to GL before
 * the frame is drawn. drawFrame then switches back to the full surface and draws the optional
 * watermark on top.
 */
package app.core;

import android.graphics.Rect;
import android.graphics.RectF;
import android.opengl.GLES20;

import androidx.annotation.NonNull;

import com.fenlerex.screen.recorder.media.glutils.GlRenderer;
import com.fenlerex.screen.recorder.media.util.MediaLog;
import com.fenlerex.screen.recorder.media.util.ScaleTypeUtil;

/**
 * A {@link GlRenderer} for show crop video frame in screen with offset and scale.
 */
public class CropRenderer extends GlRenderer {
    private int surfaceWidth;
    private int surfaceHeight;
    private int frameWidth;
    private int frameHeight;
    /**
     * Null when no crop is active, so prepareViewport leaves the scissor test off; otherwise it is
     * the crop's on-screen area in top-left pixel coordinates.
     */
    private Rect scissorRect;
    private FilterRenderer filter;
    /**
     * Top-left pixel coordinates of the whole frame on the surface; with a crop it can extend past
     * the surface edges.
     */
    private Rect viewportRect;
    private ScaleTypeUtil.ScaleType scaleType;
    private DecorationDrawer watermark;
    private boolean scaleCropToSize;
    private RectF cropRect;
    private Boolean overlayEnabled;

    public CropRenderer(int surfaceWidth, int surfaceHeight, int frameWidth, int frameHeight,
                        boolean async) {
        super(surfaceWidth, surfaceHeight, async);
        this.scaleType = ScaleTypeUtil.ScaleType.FIT_XY;
        this.cropRect = null;
        this.viewportRect = new Rect();
        this.surfaceWidth = surfaceWidth;
        this.surfaceHeight = surfaceHeight;
        this.frameWidth = frameWidth;
        this.frameHeight = frameHeight;
        updateRects();
        setFrameSize(frameWidth, frameHeight);
    }

    private void updateRects() {
        // A rotation of 90 or 270 swaps the frame's width and height. For example, 1920x1080 at 90
        // degrees is laid out as 1080x1920.
        boolean rotate = getRotation() / 90 % 2 != 0;
        int frameWidth = rotate ? this.frameHeight : this.frameWidth;
        int frameHeight = rotate ? this.frameWidth : this.frameHeight;
        RectF cropRect = this.cropRect;
        if (cropRect != null && cropRect.width() > 0 && cropRect.height() > 0) {
            // With scaleCropToSize the crop holds fractions of the rotated frame. For example,
            // left 0.25 and right 0.75 on a 1080-wide frame become 270 and 810.
            if (scaleCropToSize) {
                cropRect = new RectF(cropRect.left * frameWidth, cropRect.top * frameHeight,
                        cropRect.right * frameWidth, cropRect.bottom * frameHeight);
            }
            Rect realCut = ScaleTypeUtil.computeScaledRect(surfaceWidth, surfaceHeight,
                    (int) cropRect.width(), (int) cropRect.height(), scaleType);
            scissorRect = realCut;
            MediaLog.logInfo("EditSurface", "video crop rect:" + scissorRect.toString());
            float scaleX = realCut.width() * 1.0f / cropRect.width();
            float scaleY = realCut.height() * 1.0f / cropRect.height();
            // Shifts the frame so the crop's left edge lands on realCut.left. For example, crop
            // left 270 and width 540 fitted to realCut 0..1080 give scaleX 2, so the viewport runs
            // from -540 to 1620.
            viewportRect.left = (int) (realCut.left - cropRect.left * scaleX);
            viewportRect.right = (int) (viewportRect.left + frameWidth * scaleX);
            viewportRect.top = (int) (realCut.top - cropRect.top * scaleY);
            viewportRect.bottom = (int) (viewportRect.top + frameHeight * scaleY);
        } else {
            scissorRect = null;
            viewportRect = ScaleTypeUtil.computeScaledRect(surfaceWidth, surfaceHeight,
                    frameWidth, frameHeight, scaleType);
        }
        MediaLog.logInfo("EditSurface", "video draw rect:" + viewportRect.toString());
    }

    @Override
    public void drawFrame(long timeUs) {
        // The scissor from prepareViewport is switched off and the viewport reset so the watermark
        // covers the whole surface unclipped.
        GLES20.glDisable(GLES20.GL_SCISSOR_TEST);
        GLES20.glViewport(0, 0, surfaceWidth, surfaceHeight);
        if (watermark != null) {
            watermark.drawAll(timeUs);
        }
    }

    @Override
    public void prepareViewport(long timeUs) {
        if (filter != null) {
            filter.drawTexture(timeUs);
        }
        // GL puts the viewport origin at the bottom-left, so the top-based y is flipped. For
        // example, surface height 1920, top 100 and height 500 give y = 1320.
        GLES20.glViewport(viewportRect.left, surfaceHeight - viewportRect.top - viewportRect.height(),
                viewportRect.width(), viewportRect.height());
        if (scissorRect != null) {
            GLES20.glEnable(GLES20.GL_SCISSOR_TEST);
            GLES20.glScissor(scissorRect.left, surfaceHeight - scissorRect.top - scissorRect.height(),
                    scissorRect.width(), scissorRect.height());
        }
    }

    @Override
    public void onRelease() {
        super.onRelease();
    }

    @Override
    public void releaseResources() {
        // Each resource is nulled after release, so a second call does nothing and drawFrame and
        // prepareViewport skip it.
        if (watermark != null) {
            watermark.release();
            watermark = null;
        }
        if (filter != null) {
            filter.release();
            filter = null;
        }
    }

    @Override
    public void onRotationChanged(int rotation) {
        super.onRotationChanged(rotation);
        updateRects();
    }

    public void setCropRect(RectF cropRect, boolean scaleCropToSize) {
        // A null or empty crop clears cropping, and scaleCropToSize keeps its old value in that
        // case.
        if (cropRect != null && cropRect.width() > 0 && cropRect.height() > 0) {
            this.scaleCropToSize = scaleCropToSize;
            this.cropRect = cropRect;
        } else {
            this.cropRect = null;
        }
        updateRects();
    }

    public void setScaleType(@NonNull ScaleTypeUtil.ScaleType scaleType) {
        this.scaleType = scaleType;
    }

    public void setWatermark(AdPlacement watermark) {
        // The previous drawer is released before it is replaced; passing null only removes it.
        if (this.watermark != null) {
            this.watermark.release();
            this.watermark = null;
        }
        if (watermark != null) {
            this.watermark = new DecorationDrawer(watermark);
            // The drawer is sized to the current surface at creation time.
            this.watermark.init(surfaceWidth, surfaceHeight);
            if (overlayEnabled != null) {
                this.watermark.setFlipped(this.overlayEnabled);
            }
        }
    }
}
