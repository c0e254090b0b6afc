package com.fenlerex.screen.recorder.media.glutils;

import android.graphics.Bitmap;
import android.graphics.Rect;
import android.opengl.GLES20;

import com.fenlerex.screen.recorder.media.util.ScaleTypeUtil;

/**
 * A GlRenderer for thumbnails: the source frame is placed in the grab area as a scale type says,
 * and the latest frame is read back as a bitmap.
 */
public class OffscreenRenderer extends GlRenderer {
    private Rect viewport;

    public OffscreenRenderer(int width, int height) {
        super(width, height, true);
        this.viewport = new Rect(0, 0, width, height);
    }

    /**
     * Creates the GL context on this thread. With flipVertical the read-back bitmap comes out top
     * row first.
     */
    public void init(boolean flipVertical) {
        getInputSurface();
        GlUtils.flipVertical(texBuffer, flipVertical);
    }

    public void setSourceSize(int sourceWidth, int sourceHeight, ScaleTypeUtil.ScaleType scaleType) {
        viewport = ScaleTypeUtil.computeScaledRect(width, height, sourceWidth, sourceHeight, scaleType);
    }

    @Override
    public void prepareViewport(long timeUs) {
        // GL's y axis starts at the bottom, the rect's at the top.
        GLES20.glViewport(viewport.left, height - viewport.bottom, viewport.width(), viewport.height());
    }

    public Bitmap readBitmap() {
        return captureFrame(0);
    }
}
