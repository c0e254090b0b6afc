/*
 * Once the subsampling view reports its image ready, animates it to a fixed scale chosen by the
 * caller.
 */
package com.fenlerex.screen.recorder.picture.picker;

import android.graphics.PointF;

import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView;

class PreviewZoomListener extends SubsamplingScaleImageView.DefaultOnImageEventListener {
    final SinglePicturePreviewActivity.SubsamplingPreviewController controller;
    final float zoom;

    PreviewZoomListener(SinglePicturePreviewActivity.SubsamplingPreviewController controller, float zoom) {
        this.controller = controller;
        this.zoom = zoom;
    }

    @Override
    public void onReady() {
        // Centers on image point (0, 0), the top-left corner, so the zoomed view opens at the
        // start of the picture.
        controller.imageView.animateScaleAndCenter(zoom, new PointF(0, 0)).start();
    }
}
