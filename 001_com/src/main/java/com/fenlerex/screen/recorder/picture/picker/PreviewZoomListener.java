package com.fenlerex.screen.recorder.picture.picker;

import android.graphics.PointF;

import com.davemorrissey.labs.subscaleview.b;

/**
 * When the image is ready, zooms to the width-fitting scale anchored at the top-left corner.
 */
class PreviewZoomListener extends b {
    final SinglePicturePreviewActivity.SubsamplingPreviewController controller;
    final float zoom;

    PreviewZoomListener(SinglePicturePreviewActivity.SubsamplingPreviewController controller, float zoom) {
        this.controller = controller;
        this.zoom = zoom;
    }

    @Override
    public void c() {
        controller.imageView.O(zoom, new PointF(0, 0)).b();
    }
}
