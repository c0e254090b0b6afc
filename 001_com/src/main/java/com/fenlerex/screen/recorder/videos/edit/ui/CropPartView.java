/*
 * Shows a decoded image scaled to cover the view, lets the user pan it with one finger and
 * pinch-zoom it with two, and copies out the visible part as a new bitmap. Loading runs on a
 * worker thread and hands off to the UI thread through a shared lock. loadSrcPath first waits
 * until onDraw has recorded the canvas's maximum bitmap size. It then decodes the file, requests a
 * layout and waits again until onLayout has stored the view size and fitted the image. Touch input
 * is ignored until that sequence ends, and getPartBitmap maps the view back into bitmap pixels
 * using the current scale and translation.
 */
package com.fenlerex.screen.recorder.videos.edit.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.Rect;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewGroup;

import com.fenlerex.screen.recorder.media.util.VideoSize;
import com.fenlerex.screen.recorder.utils.BitmapUtils;
import com.fenlerex.screen.recorder.utils.DeviceUtils;
import com.fenlerex.screen.recorder.utils.RecorderLog;

import app.core.DebugFlags;

import java.io.File;

public class CropPartView extends ViewGroup {

    /**
     * Decoded image, drawn in onDraw under lock and released by recycle under the same lock.
     */
    private Bitmap bitmap;
    /**
     * Image-to-view transform: a uniform scale followed by a translation to (translateX,
     * translateY).
     */
    private Matrix matrix = new Matrix();
    
    /**
     * Pan delta for the current event, zeroed on an axis when applying it would push an image edge
     * inside the view.
     */
    private float moveX;
    private float moveY;
    
    /**
     * Current zoom, kept between minScale (the fit scale) and four times minScale during pinches.
     */
    private float scale;
    private float minScale;
    /**
     * Finger distance at the last applied zoom step; each step's ratio is the new distance divided
     * by it.
     */
    private double lastSpread;

    private int imageWidth;
    private int imageHeight;
    
    /** the left/top border of this image fit the view */
    private float minLeft;
    private float minTop;
    
    /**
     * Last touch point, or the two-finger midpoint during a pinch; (-1, -1) means no gesture is in
     * progress.
     */
    private PointF lastTouch;
    /**
     * View position of the image's top-left corner; fitToView starts it at minLeft and minTop.
     */
    private float translateX;
    private float translateY;
    
    private float displayWidth, displayHeight;
    /**
     * View size captured in onLayout. It is null while a layout after loading is still pending,
     * which also blocks touch handling.
     */
    private VideoSize viewSize;

    /**
     * Canvas limits, -1 until the first onDraw reports them; loadSrcPath waits for both before
     * decoding.
     */
    private int maxTextureWidth = -1;
    private int maxTextureHeight = -1;
    /**
     * Keeps recycle and drawing from overlapping, and is the monitor that both waits in
     * loadSrcPath sleep on.
     */
    private final Object lock = new Object();
    /**
     * False while loadSrcPath runs; onTouchEvent ignores input until it turns true.
     */
    private boolean ready = false;
    
    public CropPartView(Context context, AttributeSet attrs) {
        super(context, attrs);
        lastTouch = new PointF(-1f, -1f);
        init();
    }

    /**
     * Stores the midpoint of the first two pointers in lastTouch, and scaleMatrix then uses it as
     * the zoom pivot.
     */
    private void updateMidPoint(MotionEvent event) {
        final float x0 = event.getX(0);
        final float y0 = event.getY(0);
        final float x1 = event.getX(1);
        final float y1 = event.getY(1);
        lastTouch.x = (x0 + x1) / 2.0f;
        lastTouch.y = (y0 + y1) / 2.0f;
    }

    private void handleTouch(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                if (event.getPointerCount() == 1) {
                    lastTouch.x = event.getX();
                    lastTouch.y = event.getY();
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (event.getPointerCount() > 1) {
                    float x = (event.getX(0) + event.getX(1)) / 2.0f;
                    float y = (event.getY(0) + event.getY(1)) / 2.0f;
                    // two-finger pan offset of the midpoint
                    if (lastTouch.x != -1f || lastTouch.y != -1f) {
                        moveX = x - lastTouch.x;
                        moveY = y - lastTouch.y;
                        if (translateX + moveX > minLeft) {
                            moveX = 0;
                        } else if (viewSize.getWidth() - minLeft - (translateX + moveX) > displayWidth) {
                            moveX = 0;
                        }
                        if (translateY + moveY > minTop) {
                            moveY = 0;
                        } else if (viewSize.getHeight() - minTop - (translateY + moveY) > displayHeight) {
                            moveY = 0;
                        }
                    } else {
                        moveX = moveY = 0;
                    }
                    
                    // two-finger to process scale
                    Boolean isScaleMatrix = false;
                    updateMidPoint(event);
                    double dSpread = spacing(event);
                    // Zooming in is allowed only below 4x minScale and zooming out only above
                    // minScale; with minScale 2 and scale 8, spreading the fingers changes
                    // nothing.
                    if ((dSpread > lastSpread && scale < minScale * 4) || 
                        (dSpread <= lastSpread && scale > minScale)) {
                        // Example: fingers moving from 200 to 240 px apart give ratio 1.2, so
                        // scale 2 becomes 2.4 before it is clamped to the allowed band.
                        float ratio = (float) (dSpread / lastSpread);
                        scale *= ratio;
                        if (scale > minScale * 4) {
                            scale = minScale * 4;
                        } else if (scale < minScale) {
                            scale = minScale;
                        }
                        isScaleMatrix = true;
                        scaleMatrix(ratio);
                    }
                    invalidate();
                    // update states
                    if (isScaleMatrix) {
                        // The spread advances only when a zoom step ran, so after hitting a limit,
                        // the next step is measured against the last accepted spread.
                        lastSpread = dSpread;
                    }
                } else if (lastTouch.x != -1f || lastTouch.y != -1f) {
                    // one-finger to process move
                    float x = event.getX();
                    float y = event.getY();
                    moveX = x - lastTouch.x;
                    moveY = y - lastTouch.y;
                    // Clamps the pan so the left edge never moves right of 0 and the right edge
                    // (translateX + displayWidth) never moves left of the view width.
                    if (translateX + moveX > 0) {
                        moveX = 0;
                    } else if (viewSize.getWidth() - (translateX + moveX) > displayWidth) {
                        moveX = 0;
                    }
                    if (translateY + moveY > 0) {
                        moveY = 0;
                    } else if (viewSize.getHeight() - (translateY + moveY) > displayHeight) {
                        moveY = 0;
                    }
                    updateMatrix();
                    invalidate();
                    
                    // The next move is measured from this event, so each move applies only its own
                    // increment.
                    lastTouch.x = event.getX();
                    lastTouch.y = event.getY();
                }
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                // two-finger down
                if (event.getPointerCount() > 1) {
                    // Seeds the spread when the second finger lands, so the first two-finger move
                    // gives a ratio near 1 instead of a jump.
                    lastSpread = spacing(event);
                }
                break;
        }
    }

    private double spacing(MotionEvent event) {
        float x = Math.abs(event.getX(0) - event.getX(1));
        float y = Math.abs(event.getY(0) - event.getY(1));
        return Math.sqrt(x * x + y * y);
    }

    private void init() {
        scale = 1.0f;
        // ViewGroup skips onDraw by default, and both drawing and the texture-limit capture happen
        // there.
        setWillNotDraw(false);
    }
    
    /**
     * Rebuilds the matrix from scratch using the current scale and the translation plus the
     * pending move, then commits the new translation.
     */
    private void updateMatrix() {
        matrix.reset();
        float newX = translateX + moveX;
        float newY = translateY + moveY;
        matrix.postScale(scale, scale);
        matrix.postTranslate(newX, newY);
        translateX = newX;
        translateY = newY;
    }
    
    private void fitToView() {
        // Does nothing until an image is decoded and onLayout has stored a size.
        if (imageWidth <= 0 || imageHeight <= 0 || viewSize == null) {
            return;
        }
            
        int vWidth = viewSize.getWidth();
        int vHeight = viewSize.getHeight();
        matrix.reset();
        float scaleX = (float) vWidth / (imageWidth * 1f);
        float scaleY = (float) vHeight / (imageHeight * 1f);
        // Cover-fit example: a 540x1200 image in a 1080x1920 view gives scaleX 2 and scaleY 1.6,
        // so p is 2. The image shows at 1080x2400 with translateX 0 and translateY -240, splitting
        // the overflow evenly.
        float p = Math.max(scaleX, scaleY);
        matrix.postScale(p, p);
        float translateY = (vHeight - imageHeight * p) / 2.0f;
        float translateX = (vWidth - imageWidth * p) / 2.0f;
        matrix.postTranslate(translateX, translateY);
        // The fit scale becomes the zoom floor, and its offsets feed the pinch clamps and
        // getImageDisplayRect.
        minScale = p;
        scale = p;
        
        minLeft = translateX;
        this.translateX = minLeft;
        minTop = translateY;
        this.translateY = minTop;
        
        displayWidth = imageWidth * p;
        displayHeight = imageHeight * p;
    }

    private void scaleMatrix(float ratio) {
        matrix.reset();
        matrix.postScale(scale, scale);
        float displayWidth1 = imageWidth * scale;
        float displayHeight1 = imageHeight * scale;
        
        /** if the view's width large than image's width, then make the image center of view */
        float newX;
        // The centering test reads displayWidth from before this step; it is only replaced at the
        // end of the method.
        if (displayWidth < viewSize.getWidth()) {
            newX = (viewSize.getWidth() - displayWidth1) / 2.0f;
        } else {
            // Keeps the image point under the pivot fixed. With pivot 500, translateX -100 and
            // ratio 1.2, newX is 500 * -0.2 + -100 * 1.2 = -220. The point that sat 600 px right
            // of the old origin now sits 720 px right of -220, still at 500.
            float factorX = lastTouch.x * (1.0f - ratio) + translateX * ratio;
            newX = factorX;
            if (newX > minLeft) {
                newX = minLeft;
            } else if (viewSize.getWidth() - minLeft - newX > displayWidth1) {
                newX = viewSize.getWidth() - minLeft - displayWidth1;
            }
        }
        float newY;
        if (displayHeight < viewSize.getHeight()) {
            newY = (viewSize.getHeight() - displayHeight1) / 2.0f;
        } else {
            float factorY = lastTouch.y * (1.0f - ratio) + translateY * ratio;
            newY = factorY;
            if (newY > minTop) {
                newY = minTop;
            } else if (viewSize.getHeight() - minTop - newY > displayHeight1) {
                newY = viewSize.getHeight() - minTop - displayHeight1;
            }
        }
        matrix.postTranslate(newX, newY);
        translateX = newX;
        translateY = newY;
        displayWidth = displayWidth1;
        displayHeight = displayHeight1;
    }

    public boolean recycle() {
        // Releases the bitmap and resets the transform under lock; imageWidth, imageHeight and
        // viewSize keep their values.
        synchronized (lock) {
            if (bitmap != null) {
                bitmap.recycle();
                bitmap = null;
            }
            matrix.reset();
            scale = 1.0f;
            translateX = translateY = 0;
        }
        return true;
    }
    
    /**
     * Image bounds at the fit scale in view coordinates, independent of the current zoom and pan;
     * null before an image size is known.
     */
    public Rect getImageDisplayRect() {
        if (imageWidth <= 0 || imageHeight <= 0) {
            return null;
        }
        return new Rect((int)minLeft, (int)minTop, (int)(minLeft + imageWidth * minScale) , (int)(minTop + imageHeight * minScale));
    }

    public Bitmap getPartBitmap() {
        if (bitmap == null || viewSize == null) {
            return null;
        }
        int bitmapWidth = bitmap.getWidth();
        int bitmapHeight = bitmap.getHeight();
        // The view covers viewSize / scale source pixels starting at |translate| / scale. A
        // 1080x1920 view at scale 2 with translation (0, -240) gives a 540x960 region at (0, 120).
        int srcWidth = (int)(viewSize.getWidth() / scale);
        int srcHeight = (int)(viewSize.getHeight() / scale);
        if (srcWidth == 0 || srcHeight == 0) {
            return null;
        }
        int x = (int) Math.abs(translateX / scale);
        int y = (int) Math.abs(translateY / scale);
        if (DebugFlags.debugEnabled) {
            RecorderLog.logInfo("CropPartView", "part image y:" + y + " srcHeight:" + srcHeight + " bitmapHeight:" + bitmapHeight);
            RecorderLog.logInfo("CropPartView", "part image x:" + x + " srcWidth:" + srcWidth + " bitmapWidth:" + bitmapWidth);
            RecorderLog.logInfo("CropPartView", "part image totalTranslateX:" + translateX + " totalTranslateY:" + translateY + " totalRatio:" + scale);
        }
        // Each axis is first shrunk to the bitmap size, then its origin is shifted back so the
        // region ends inside the bitmap.
        if (srcHeight > bitmapHeight) {
            srcHeight = bitmapHeight;
        }
        if (y + srcHeight > bitmapHeight) {
            y = bitmapHeight - srcHeight;
        }
        if (srcWidth > bitmapWidth) {
            srcWidth = bitmapWidth;
        }
        if (x + srcWidth > bitmapWidth) {
            x = bitmapWidth - srcWidth;
        }
        if (DebugFlags.debugEnabled) {
            RecorderLog.logInfo("CropPartView", "getPixels x:" + x + " y:" + y + " srcWidth:" + srcWidth + " srcHeight:" + srcHeight);
        }
        int[] pixels = new int[srcWidth * srcHeight];
        bitmap.getPixels(pixels, 0, srcWidth, x, y, srcWidth, srcHeight);
        return Bitmap.createBitmap(pixels, 0, srcWidth, srcWidth, srcHeight, Bitmap.Config.ARGB_8888);
    }

    /**
     * @see #setSrcPath(String)
     */
    public void loadSrcPath(String path, int reqWidth, int reqHeight) throws IllegalThreadStateException {
        // The method blocks in wait loops that need the UI thread to draw and lay out the view, so
        // calling it on the main thread is refused.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            throw new IllegalThreadStateException("setSrcPath couldn't run on main thread!");
        }
        // A missing file leaves the current image and the ready flag unchanged.
        if (!new File(path).exists()) {
            RecorderLog.logError("CropPartView", "invalid file path " + path);
            return;
        }
        ready = false;
        try {
            recycle();
            // Triggers a draw so onDraw can record the canvas limits that the following loop waits
            // for.
            postInvalidate();
            synchronized (lock) {
                while (maxTextureWidth < 0 || maxTextureHeight < 0) {
                    // Polls every 50 ms in addition to being woken by onDraw's notifyAll.
                    lock.wait(50);
                }
            }
            final int height = DeviceUtils.getScreenHeight(getContext());
            final int width = DeviceUtils.getScreenWidth(getContext());
            // The default request is the view width at the screen's aspect ratio; width 1080 on a
            // 1080x2340 screen requests 1080x2340.
            if (reqWidth <= 0 || reqHeight <= 0) {
                reqWidth = getWidth();
                reqHeight = reqWidth * height / width;
            }

            RecorderLog.logInfo("CropPartView", "req size (" + reqWidth + "x" + reqHeight + ")");
            bitmap = BitmapUtils.decodeScaledBitmap(path, reqWidth * reqHeight, maxTextureWidth, maxTextureHeight);
            imageWidth = bitmap.getWidth();
            imageHeight = bitmap.getHeight();
            RecorderLog.logInfo("CropPartView", "Screen size (" + height + "x" + width + ")");
            RecorderLog.logInfo("CropPartView", "Image size ("  + imageWidth + "x" + imageHeight + ")");
            // Clearing viewSize makes the next onLayout refit the new image and keeps touch
            // handling off until then.
            viewSize = null;
            post(new Runnable() {
                
                @Override
                public void run() {
                    requestLayout();
                    invalidate();
                }
            });
            synchronized (lock) {
                // Waits for onLayout to store viewSize, or stops once the view is detached; a
                // detached view then drops the bitmap.
                while (isAttachedToWindow() && viewSize == null) {
                    lock.wait(50);
                }
            }
            if (!isAttachedToWindow()) {
                recycle();
            }
        } catch (Exception e) {
        }
        // Set even when loading threw, so touch handling resumes with whatever state remains.
        ready = true;
    }
    
    public void setSrcPath(String path) throws IllegalThreadStateException {
        loadSrcPath(path, -1, -1);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        recycle();
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The first draw records the canvas's maximum bitmap dimensions and wakes the loader
        // waiting for them.
        if (maxTextureWidth < 0 || maxTextureHeight < 0) {
            maxTextureWidth = canvas.getMaximumBitmapWidth();
            maxTextureHeight = canvas.getMaximumBitmapHeight();
            synchronized (lock) {
                lock.notifyAll();
            }
        }
        synchronized (lock) {
            // Drawing under lock keeps recycle from releasing the bitmap partway through a draw.
            if (bitmap != null) {
                canvas.drawBitmap(bitmap, matrix, null);
            }
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // Layout matters only once an image size is known. A changed layout refits the image,
        // discarding the user's zoom and pan.
        if (imageWidth > 0 && imageHeight > 0) {
            if (viewSize == null || changed) {
                viewSize = new VideoSize(right - left, bottom - top);
                fitToView();
                synchronized (lock) {
                    // Wakes loadSrcPath, which is waiting for viewSize.
                    lock.notifyAll();
                }
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        super.onTouchEvent(event);
        // Every touch is consumed, but it is ignored while the view is disabled, loading or not
        // yet fitted.
        if (!isEnabled() || !ready || viewSize == null || imageWidth <= 0 || imageHeight <= 0) {
            return true;
        }
        handleTouch(event);
        if (event.getActionMasked() == MotionEvent.ACTION_UP || 
            event.getActionMasked() == MotionEvent.ACTION_POINTER_UP ||
            event.getActionMasked() == MotionEvent.ACTION_CANCEL) {
            invalidate();
            // Lifting any finger ends the gesture. When a two-finger gesture drops to one finger,
            // panning stays off until a new ACTION_DOWN.
            lastTouch.x = -1;
            lastTouch.y = -1;
        }
        return true;
    }
}
