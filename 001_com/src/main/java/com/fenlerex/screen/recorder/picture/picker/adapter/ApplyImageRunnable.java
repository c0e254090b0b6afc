/*
 * Applies a decoded preview bitmap to a SubsamplingScaleImageView on the UI thread, after
 * ImageLoadTask has decoded it on a worker thread. It sets the zoom limits and orientation, shows
 * the bitmap as the preview of the full source, and animates to the scale factor once the view is
 * ready.
 */
package com.fenlerex.screen.recorder.picture.picker.adapter;

import android.graphics.Bitmap;
import android.graphics.PointF;

import com.davemorrissey.labs.subscaleview.ImageSource;
import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView;
import com.fenlerex.screen.recorder.utils.FileUtils;

class ApplyImageRunnable implements Runnable {
    final float scaleFactor;
    final Bitmap bitmap;
    final ImageSource source;
    final ImageLoadTask task;

    ApplyImageRunnable(ImageLoadTask task, float scaleFactor, ImageSource source, Bitmap bitmap) {
        this.task = task;
        this.scaleFactor = scaleFactor;
        this.source = source;
        this.bitmap = bitmap;
    }

    @Override
    public void run() {
        // Skips the task when it holds no view.
        if (task.imageView == null) {
            return;
        }
        // The zoom is limited only when the factor is above 1, meaning the image is narrower than
        // the screen. For example, a 540px-wide image on a 1080px screen can zoom from 1 to 2.
        if (scaleFactor > 1) {
            task.imageView.setMinimumScaleType(SubsamplingScaleImageView.SCALE_TYPE_CUSTOM);
            task.imageView.setMinScale(1f);
            task.imageView.setMaxScale(scaleFactor);
        }

        // The EXIF rotation is read from the file path, not from the URI.
        int rotation = FileUtils.getExifRotation(task.imagePath);

        task.imageView.setOrientation(rotation);
        task.imageView.setDoubleTapZoomScale(scaleFactor);
        task.imageView.setImage(source, ImageSource.bitmap(bitmap));
        if (scaleFactor != 0) {
            task.imageView.setOnImageEventListener(new com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView.DefaultOnImageEventListener() {
                @Override
                public void onReady() {
                    // Zooms to the width-filling factor, anchored at the top-left corner.
                    task.imageView.animateScaleAndCenter(scaleFactor, new PointF(0, 0)).start();
                }
            });
        }
    }
}
