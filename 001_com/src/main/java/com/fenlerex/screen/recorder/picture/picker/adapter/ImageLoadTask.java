/*
 * Background job for one pager page. It gets the bounds, the screen-fit size and the width-fit
 * scale from the owning ImagePagerAdapter, decodes a downsampled bitmap, then posts an
 * ApplyImageRunnable to the UI thread. A non-positive size or a failed decode ends the job
 * silently, which leaves the view empty.
 */
package com.fenlerex.screen.recorder.picture.picker.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import com.davemorrissey.labs.subscaleview.ImageSource;
import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView;
import com.fenlerex.screen.recorder.media.util.VideoSize;
import com.fenlerex.screen.recorder.utils.BitmapUtils;
import com.fenlerex.screen.recorder.utils.DeviceUtils;

import app.core.ThreadHelper;

class ImageLoadTask implements Runnable {
    final SubsamplingScaleImageView imageView;
    final ImagePagerAdapter adapter;
    final Context context;
    final String imagePath;
    final Uri uri;

    ImageLoadTask(ImagePagerAdapter adapter, Context context, String imagePath, Uri uri, SubsamplingScaleImageView imageView) {
        this.adapter = adapter;
        this.context = context;
        this.imagePath = imagePath;
        this.uri = uri;
        this.imageView = imageView;
    }

    @Override
    public void run() {
        final float scaleFactor = adapter.getScaleFactor(context, imagePath);
        float[] fitSize = adapter.getFitSize(context, imagePath);
        // The fit size is {0,0} when the bounds could not be read, for example for an unreadable
        // file.
        if (fitSize[0] <= 0 || fitSize[1] <= 0) {
            return;
        }
        ImageSource source = ImageSource.uri(uri);
        int[] size = adapter.getImageSize(imagePath);
        if (size[0] <= 0 || size[1] <= 0) {
            return;
        }
        // SubsamplingScaleImageView needs the full-size dimensions on the source when a preview
        // bitmap is also supplied.
        source.dimensions(size[0], size[1]);

        BitmapFactory.Options opts = new BitmapFactory.Options();
        // BitmapUtils picks the sample size by comparing the screen-fit size with the screen size,
        // so the preview is decoded smaller than the full image.
        opts.inSampleSize = BitmapUtils.getSampleSize(new VideoSize((int) fitSize[0], (int) fitSize[1]), DeviceUtils.getScreenWidth(context), DeviceUtils.getScreenHeight(context));
        final Bitmap bitmap = BitmapFactory.decodeFile(imagePath, opts);

        if (bitmap != null) {
            ThreadHelper.runOnUiThread(new ApplyImageRunnable(this, scaleFactor, source, bitmap));
        }
    }
}
