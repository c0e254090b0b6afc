/*
 * Image view that resizes its own layout so a bitmap fills the screen width, or the screen height
 * when the scaled height would overflow, keeping the bitmap's aspect ratio. setImageBitmap drives
 * it: it stores the bitmap, records its size, then rewrites the layout params.
 */
package com.pelvorix.android.pop.esclasses;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.ImageView;

public class ESScreenFitImageView extends ImageView {
    private boolean ready;

    private boolean pendingUpdate;

    private Bitmap bitmap;

    private int imageWidth;

    private int imageHeight;

    public ESScreenFitImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    private void init() {
        ready = true;

        if (pendingUpdate) {
            updateSize();
            pendingUpdate = false;
         }
    }

    private void fitToScreen() {
        int winWidth = getResources().getDisplayMetrics().widthPixels;
        int winHeight = getResources().getDisplayMetrics().heightPixels;

        // On a 1080x1920 display a 2000x1000 image gives wRatio 0.54. Its scaled height of 540
        // fits, so the view becomes 1080x540. A 500x2000 image would be 4320 tall at wRatio 2.16,
        // so hRatio 0.96 is used, giving 480x1920.
        double wRatio = winWidth * 1.0 / imageWidth;
        double hRatio = winHeight * 1.0 / imageHeight;

        double ratio = wRatio;

        if (imageHeight*wRatio>winHeight) {
            ratio = hRatio;
        }

        int newLayoutHeight = (int)(ratio * imageHeight);
        int newLayoutWidth = (int)(ratio * imageWidth);

        ViewGroup.LayoutParams lp = getLayoutParams();
        lp.width = newLayoutWidth;
        lp.height = newLayoutHeight;
        setLayoutParams(lp);
    }

    private void updateSize() {
        // If init has not run yet, the update is deferred and replayed there. A null bitmap leaves
        // the previous dimensions in place.
        if (!ready) {
            pendingUpdate = true;
            return;
        }
        if (bitmap == null) {
            return;
        }

        imageHeight = bitmap.getHeight();
        imageWidth = bitmap.getWidth();

        invalidate();
    }

    @Override
    public void setImageBitmap(Bitmap bm) {
        super.setImageBitmap(bm);
        this.bitmap = bm;
        updateSize();
        fitToScreen();
    }

    public ESScreenFitImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }
}
