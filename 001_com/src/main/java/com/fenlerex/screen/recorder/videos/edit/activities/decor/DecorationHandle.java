/*
 * Draws the selection frame around one focused decoration, plus the bitmap for each handle: scale
 * at bottom-right, the others at the top corners. It also gives hit rectangles for those handles
 * in view coordinates. The item set through setItem supplies bounds, center and rotation. Both
 * drawing and hit rectangles rotate around the item's center, so the handles follow a rotated
 * item. Pressed flags pick the alternate bitmap and are set by the touch code. A handle draws and
 * hit-tests only once its bitmaps are loaded and its show flag is on.
 */
package com.fenlerex.screen.recorder.videos.edit.activities.decor;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;

import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;

import com.fenlerex.screen.recorder.utils.RecorderLog;

import app.core.AppContextHolder;
import app.core.DebugFlags;

public class DecorationHandle {
    private DecorationItem item;
    private Paint borderPaint;
    private Paint bitmapPaint;

    private Bitmap scaleBitmap;
    private Bitmap leftTopBitmap;
    private Bitmap rightTopBitmap;
    private Bitmap scalePressedBitmap;
    private Bitmap leftTopPressedBitmap;
    private Bitmap rightTopPressedBitmap;

    /**
     * Master switch; when false, nothing is drawn and the frame is not shown even if an item is
     * set.
     */
    private boolean showHandle = true;
    private boolean scalePressed = false;
    private boolean rightTopPressed = false;
    private boolean leftTopPressed = false;
    private boolean showLeftTop = true;
    private boolean showRightTop = true;
    private boolean showScale = true;

    private Resources resources;

    public DecorationHandle() {
        this.resources = AppContextHolder.getContext().getResources();
        this.borderPaint = new Paint();
        this.borderPaint.setColor(Color.parseColor("#ffffff"));
        this.borderPaint.setStyle(Paint.Style.STROKE);
        // Stroke width scales with screen density, e.g. 1.3 px at density 1 and 3.9 px at density
        // 3.
        this.borderPaint.setStrokeWidth(resources.getDisplayMetrics().density * 1.3f);
        this.borderPaint.setAntiAlias(true);

        this.bitmapPaint = new Paint();
        this.bitmapPaint.setAntiAlias(true);
    }

    /**
     * Centers the bitmap on (x, y) by shifting it back by half its size; a null bitmap, meaning
     * its resources were never set, is skipped.
     */
    private void drawBitmap(Canvas canvas, float x, float y, Bitmap bitmap) {
        if (bitmap != null) {
            canvas.drawBitmap(bitmap, x - bitmap.getWidth() / 2,
                    y - bitmap.getHeight() / 2, bitmapPaint);
        }
    }

    private void drawHandles(Canvas canvas, RectF bounds) {
        if (showScale)
            drawBitmap(canvas, bounds.right, bounds.bottom, scalePressed ? scalePressedBitmap : this.scaleBitmap);
        if (showLeftTop)
            drawBitmap(canvas, bounds.left, bounds.top, leftTopPressed ? leftTopPressedBitmap : this.leftTopBitmap);
        if (showRightTop)
            drawBitmap(canvas, bounds.right, bounds.top, rightTopPressed ? rightTopPressedBitmap : this.rightTopBitmap);
    }

    /**
     * Maps the unrotated corner through the item's rotation to find where it appears on screen. It
     * then returns an axis-aligned box the size of the bitmap centered there. Touch points are
     * tested against this box, not against a rotated one.
     */
    private RectF computeHandleRect(float x, float y, @NonNull Bitmap bitmap) {
        final float[] pts = new float[2];
        final Matrix mat = new Matrix();
        mat.setRotate(item.getRotation(), item.centerX, item.centerY);
        mat.mapPoints(pts, new float[] { x, y });
        final int w = bitmap.getWidth();
        final int h = bitmap.getHeight();
        x = pts[0] - w / 2;
        y = pts[1] - h / 2;
        return new RectF(x, y, x + w, y + h);
    }

    public void draw(Canvas canvas) {
        // Guards against a null or hidden item before getBounds is read.
        if (!isHandleShown())
            return;
        RectF bounds = item.getBounds();

        // Rotating the canvas about the item center lets the frame and handles be drawn from the
        // unrotated bounds; restore undoes the rotation for later drawing.
        canvas.save();
        canvas.rotate(item.getRotation(),
                item.centerX, item.centerY);

        canvas.drawRect(bounds, borderPaint);

        drawHandles(canvas, bounds);

        canvas.restore();
    }

    public RectF getLeftTopRect() {
        // An empty RectF never contains a point, so a missing item, an unloaded bitmap or a hidden
        // handle makes the handle untouchable.
        if (item == null || leftTopBitmap == null || !showLeftTop)
            return new RectF();
        RectF bounds = item.getBounds();
        return computeHandleRect(bounds.left, bounds.top, leftTopBitmap);
    }

    public RectF getScaleRect() {
        if (item == null || scaleBitmap == null || !showScale)
            return new RectF();
        RectF bounds = item.getBounds();
        return computeHandleRect(bounds.right, bounds.bottom, scaleBitmap);
    }

    public RectF getRightTopRect() {
        if (item == null || rightTopBitmap == null || !showRightTop)
            return new RectF();
        RectF bounds = item.getBounds();
        return computeHandleRect(bounds.right, bounds.top, rightTopBitmap);
    }

    public boolean isHandleShown() {
        if (DebugFlags.debugEnabled) {
            RecorderLog.logInfo("FocusedDecorHandle", "mIsShowHandle = " + this.showHandle + " focused item visiable = " + (item != null && item.isVisible()));
        }
        // Requires all three: the switch on, an item set, and that item visible.
        return this.showHandle && item != null && item.isVisible();
    }

    public void setItem(DecorationItem item) {
        this.item = item;
    }

    public void setLeftTopBitmaps(@DrawableRes int resBitmap, @DrawableRes int resPressedBitmap) {
        // The drawable must be a BitmapDrawable or the cast throws. If the pressed bitmap is null,
        // the normal one is reused so the pressed state still shows something.
        this.leftTopBitmap = ((BitmapDrawable) resources.getDrawable(resBitmap)).getBitmap();
        this.leftTopPressedBitmap = ((BitmapDrawable) resources.getDrawable(resPressedBitmap)).getBitmap();
        if (leftTopPressedBitmap == null)
            leftTopPressedBitmap = this.leftTopBitmap;
    }

    public void setScaleBitmaps(@DrawableRes int resBitmap, @DrawableRes int resPressedBitmap) {
        this.scaleBitmap = ((BitmapDrawable) resources.getDrawable(resBitmap)).getBitmap();
        this.scalePressedBitmap = ((BitmapDrawable) resources.getDrawable(resPressedBitmap)).getBitmap();
        if (scalePressedBitmap == null)
            scalePressedBitmap = this.scaleBitmap;
    }

    public void setRightTopBitmaps(@DrawableRes int resBitmap, @DrawableRes int resPressedBitmap) {
        this.rightTopBitmap = ((BitmapDrawable) resources.getDrawable(resBitmap)).getBitmap();
        this.rightTopPressedBitmap = ((BitmapDrawable) resources.getDrawable(resPressedBitmap)).getBitmap();
        if (rightTopPressedBitmap == null)
            rightTopPressedBitmap = this.rightTopBitmap;
    }

    public void setShowHandle(boolean showHandle) {
        this.showHandle = showHandle;
    }

    public void setShowRightTop(boolean showRightTop) {
        this.showRightTop = showRightTop;
    }

    public void setLeftTopPressed(boolean leftTopPressed) {
        this.leftTopPressed = leftTopPressed;
    }

    public void setScalePressed(boolean scalePressed) {
        this.scalePressed = scalePressed;
    }

    public void setRightTopPressed(boolean rightTopPressed) {
        this.rightTopPressed = rightTopPressed;
    }
}
