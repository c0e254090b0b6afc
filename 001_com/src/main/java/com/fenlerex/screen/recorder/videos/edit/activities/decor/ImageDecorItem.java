/*
 * Places a picture over a video frame as a decoration. setImagePath reads the image's size into
 * the inner width and height, the first setVisible(true) decodes a screen-sized bitmap, and
 * drawContent stretches that bitmap over the inner area after the base drawing. setImagePath
 * should come before the first setVisible(true), since the decode reads imagePath and runs only
 * while no bitmap is held. Proportional scaling keeps the shorter side at least 80 units.
 */
package com.fenlerex.screen.recorder.videos.edit.activities.decor;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

import com.fenlerex.screen.recorder.media.util.VideoSize;
import com.fenlerex.screen.recorder.utils.BitmapUtils;

public class ImageDecorItem extends DecorationItem {

    private String imagePath;
    /**
     * Left and top stay 0; only right and bottom are refreshed before each draw.
     */
    private RectF bounds = new RectF();
    private Bitmap bitmap;
    private Paint bitmapPaint = new Paint();
    private int viewWidth;
    private int viewHeight;

    public ImageDecorItem(float centerX, float centerY, int viewWidth, int viewHeight) {
        super(centerX, centerY);
        bitmapPaint.setAntiAlias(true);
        bitmapPaint.setDither(true);
        this.viewWidth = viewWidth;
        this.viewHeight = viewHeight;

        setPadding(0);
        // Hidden at creation, so no decode runs before an image path is set.
        setVisible(false);
    }

    private void drawImage(Canvas canvas) {
        if (bitmap == null) {
            return;
        }
        bounds.right = getInnerWidth();
        bounds.bottom = getInnerHeight();
        canvas.drawBitmap(bitmap, null, bounds, bitmapPaint);
    }

    private void applyScale(float scale, boolean proportion) {
        if (proportion) {
            float w1 = getInnerWidth() * scale;
            float h1 = getInnerHeight() * scale;
            if (Math.min(w1, h1) < 80) {// keep the smaller side at least 80
                // Example: a 200x100 image scaled by 0.5 gives 100x50; 50 is below 80, so scale
                // becomes 0.5*80/50 = 0.8, giving 160x80.
                scale *= 80 / Math.min(w1, h1);
            }
        }
        super.scale(scale);
    }

    //-----------------------------below is the public method-----------
    public String getImagePath() {
        return imagePath;
    }

    public float getDisplayHeight() {
        return getInnerHeight();
    }

    public float getDisplayWidth() {
        return getInnerWidth();
    }

    public void setImagePath(String imagePath) {
        this.imagePath = imagePath;
        VideoSize sc = BitmapUtils.readImageSizeWithOrientation(imagePath, false);
        // Only the size is read here; the pixels are decoded later in setVisible.
        setSize(sc.getWidth(), sc.getHeight());
    }

    public void setSize(float width, float height) {
        setInnerWidth(width);
        setInnerHeight(height);
    }

    @Override
    public void drawContent(Canvas canvas) {
        super.drawContent(canvas);
        drawImage(canvas);
    }

    @Override
    public void scale(float scale) {
        applyScale(scale, true);
    }

    @Override
    public void scaleWidth(float scale) {
        // Width scaling skips the 80-unit floor.
        applyScale(scale, false);
    }

    @Override
    public void scaleHeight(float scale) {

    }

    @Override
    public void setVisible(boolean visible) {
        super.setVisible(visible);
        // Decodes at most once; later hide/show cycles reuse the same bitmap.
        // viewWidth*viewHeight is passed as the pixel budget for the scaled decode.
        if (visible && bitmap == null) {
            bitmap = BitmapUtils.decodeScaledBitmap(imagePath, viewWidth * viewHeight, viewWidth, viewHeight);
        }
    }
}
