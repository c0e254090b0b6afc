/*
 * Models one placed decoration as a center point, width, height, rotation in degrees and an inner
 * padding, from which the drawn box and touch tests are derived. Bounds are always recomputed from
 * the center and size, so moving an item only means changing its center. The fields are
 * package-visible and are read directly by the handle and touch code. Drawing rotates the canvas
 * about the center and moves the origin to the padded inner corner before calling drawContent.
 */
package com.fenlerex.screen.recorder.videos.edit.activities.decor;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;

import app.core.AppContextHolder;
import app.core.DimenRes;

public class DecorationItem {
    long itemId;
    boolean visible = true;
    float centerX;
    float centerY;
    float width;
    float height;
    float rotation;
    private float padding;
    private Paint paint;

    public DecorationItem(float centerX, float centerY) {
        this.centerX = centerX;
        this.centerY = centerY;
        this.paint = new Paint();
        this.paint.setColor(Color.TRANSPARENT);
        this.paint.setAntiAlias(true);

        final Context c = AppContextHolder.getContext();
        // Padding starts from a dimension resource, in pixels; width and height start at 0 until
        // set.
        this.padding = c.getResources().getDimension(DimenRes.durec_text_decor_default_space_size);
    }

    public void setCenterX(float centerX) {
        this.centerX = centerX;
    }

    public void setCenterY(float centerY) {
        this.centerY = centerY;
    }

    /**
     * Rotates the touch point by the opposite angle about the box center, turning the test into a
     * plain unrotated containment check. For example, with rotation 90 the point is turned back 90
     * degrees before the check.
     */
    boolean hitTest(float x, float y) {
        final RectF bounds = getBounds();
        Matrix rotateMatrix = new Matrix();
        rotateMatrix.setRotate(-getRotation(), bounds.centerX(), bounds.centerY());
        final float[] mappedPoint = new float[2];
        rotateMatrix.mapPoints(mappedPoint, new float[] { x, y });
        return bounds.contains(mappedPoint[0], mappedPoint[1]);
    }

    public void draw(Canvas canvas) {
        canvas.save();
        float left = this.centerX - this.width / 2;
        // Both left and top get the padding, so content starts at the inner corner (left +
        // padding, top + padding).
        float top = this.centerY - this.height / 2 + padding;
        canvas.rotate(getRotation(), this.centerX, this.centerY);
        canvas.translate(left + padding, top);
        drawContent(canvas);
        canvas.restore();
    }

    public float getInnerHeight() {
        return this.height - padding * 2;
    }

    public float getInnerWidth() {
        return this.width - padding * 2;
    }

    public float getPadding() {
        return padding;
    }

    public float getHeight() {
        return height;
    }

    public long getItemId() {
        return itemId;
    }

    public RectF getBounds() {
        float left = this.centerX - this.width / 2;
        float top = this.centerY - this.height / 2;
        float right = this.centerX + this.width / 2;
        float bottom = this.centerY + this.height / 2;
        return new RectF(left, top, right, bottom);
    }

    public float getRotation() {
        return rotation;
    }

    /**
     * Axis-aligned box that encloses the rotated rectangle; a 100x100 box at 45 degrees yields
     * about 141x141.
     */
    public RectF getRotatedBounds() {
        Matrix matrix = new Matrix();
        matrix.setRotate(getRotation(), this.centerX, this.centerY);
        RectF result = new RectF(getBounds());
        matrix.mapRect(result);
        return result;
    }

    public float getWidth() {
        return width;
    }

    public float getCenterX() {
        return centerX;
    }

    public float getCenterY() {
        return centerY;
    }

    public boolean isVisible() {
        return visible;
    }

    /**
     * The base paint is transparent, so the base item draws nothing visible. The method is
     * protected so a subclass can draw its own content in the translated inner-corner coordinates.
     */
    protected void drawContent(Canvas canvas) {
        canvas.drawRect(getBounds(), paint);
    }

    /**
     * Scales padding along with the size so the inner area keeps its proportion; scaleWidth and
     * scaleHeight below leave padding alone.
     */
    public void scale(float scalePercent) {
        width *= scalePercent;
        height *= scalePercent;
        padding *= scalePercent;
    }

    public void scaleHeight(float percent) {
        height *= percent;
    }

    public void scaleWidth(float percent) {
        width *= percent;
    }

    public void scaleCenterX(float percent) {
        centerX *= percent;
    }

    public void scaleCenterY(float percent) {
        centerY *= percent;
    }

    public void setInnerHeight(float height) {
        // Stores the outer size: an inner height of 100 with padding 8 gives 116.
        this.height = height + padding * 2;
    }

    public void setInnerWidth(float width) {
        this.width = width + padding * 2;
    }

    public void setPadding(float padding) {
        this.padding = padding;
    }

    public void setItemId(long itemId) {
        this.itemId = itemId;
    }

    public void setRotation(float rotation) {
        this.rotation = rotation;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public DecorationItem(DecorationItem item) {
        this.itemId = item.itemId;
        this.centerX = item.getCenterX();
        this.centerY = item.getCenterY();
        this.width = item.width;
        this.height = item.height;
        this.rotation = item.rotation;
        this.visible = item.visible;
        // The copy gets its own Paint built from the source one, so later paint changes on either
        // item do not reach the other.
        this.paint = new Paint(item.paint);
        this.padding = item.getPadding();
    }
}
