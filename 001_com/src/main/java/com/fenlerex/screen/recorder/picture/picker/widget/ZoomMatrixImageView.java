/*
 * Image view that positions its drawable with a matrix. Each layout pass computes a minimum and
 * maximum scale from the drawable's intrinsic size and the view size, picks the starting scale
 * from zoomType, and centers the image. Two-finger pinches then scale the matrix about the view
 * center within those bounds. A single-finger touch that neither moves far nor pinches becomes a
 * click through callOnClick. Single-finger drags do not pan the image.
 */
package com.fenlerex.screen.recorder.picture.picker.widget;

import android.content.Context;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.core.view.MotionEventCompat;

public class ZoomMatrixImageView extends AppCompatImageView {

    /**
     * Set matrix<br/>
     * CENTER_INSIDE:Making both width and height of the drawable equal to or less than the corresponding dimension of the view.<br/>
     * FIT_CENTER:Scaling the longer side of the drawable to the corresponding dimension of the view.
     */
    public static enum ZoomType {
        CENTER_INSIDE,
        FIT_CENTER;
    }

    /**
     * Holds only a uniform scale plus translation; rebuilt in onLayout and scaled in place during
     * pinches.
     */
    private Matrix matrix;

    /**
     * Finger spacing at the last applied pinch step; changes under 5 px are not applied and do not
     * update it.
     */
    private float lastPinchDistance;
    private float lastTouchX;
    private float lastTouchY;
    private float minScale;// min image scale
    private float maxScale;// max image scale
    private float currentScale;// current image scale
    private int drawableWidth;// drawable width
    private int drawableHeight;// drawable height
    private int viewWidth;// view width
    private int viewHeight;// view height
    private boolean isPinching;// double finger or not
    /**
     * True from a down event until a single-finger step exceeds 5 px; checked on up.
     */
    private boolean isClickCandidate;

    private ZoomType zoomType = ZoomType.CENTER_INSIDE;

    public ZoomMatrixImageView(Context context) {
        this(context, null);
    }

    public ZoomMatrixImageView(Context context, AttributeSet attrs) {
        this(context, attrs, -1);
    }

    public ZoomMatrixImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // The scale type is set through super because this class's override ignores later changes.
        super.setScaleType(ScaleType.MATRIX);
        matrix = new Matrix();
    }

    /**
     * Ignored so that no other scale type can override the matrix placement.
     */
    @Override
    @Deprecated
    public void setScaleType(ScaleType scaleType) {
        //scaleType always MATRIX
    }

    /**
     * Distance between the first two pointers; callers use it only when at least two are down.
     */
    private float spacing(MotionEvent motionEvent) {
        float x = motionEvent.getX(1) - motionEvent.getX(0);
        float y = motionEvent.getY(1) - motionEvent.getY(0);
        return (float) Math.sqrt(x * x + y * y);
    }

    /**
     * Only uniform scales and translations are applied, so the X scale equals the whole image
     * scale.
     */
    private float getMatrixScale(Matrix m) {
        float[] values = new float[9];
        m.getValues(values);
        return values[Matrix.MSCALE_X];
    }

    /**
     * Recomputes the scales and resets the matrix on every layout pass, so a pinch zoom is
     * discarded whenever the view lays out again; nothing happens without a drawable.
     */
    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (getDrawable() != null) {
            drawableWidth = getDrawable().getIntrinsicWidth();
            drawableHeight = getDrawable().getIntrinsicHeight();

            viewWidth = getWidth();
            viewHeight = getHeight();

            // A drawable that fits in both directions is never shrunk or enlarged at the minimum.
            // Otherwise the tighter ratio applies, e.g. 2000×1000 in 1000×800 gives min(0.5, 0.8)
            // = 0.5.
            if (drawableWidth <= viewWidth && drawableHeight <= viewHeight) {
                minScale = 1.0f;
            } else {
                // total zoom up to view
                minScale = Math.min((float) viewWidth / (float) drawableWidth, (float) viewHeight / (float) drawableHeight);
            }
            // The maximum fits the drawable's longer side to the matching view side, e.g. 400×300
            // in 1000×800 gives 1000 / 400 = 2.5.
            if (drawableWidth >= drawableHeight)
                // total zoom up to view
                maxScale = (float) viewWidth / (float) drawableWidth;
            else
                // total zoom up to view
                maxScale = (float) viewHeight / (float) drawableHeight;

            switch (zoomType) {
                case CENTER_INSIDE:
                    currentScale = minScale;
                    break;

                case FIT_CENTER:
                    currentScale = maxScale;
                    break;
            }

            // drawable offset x,y
            float translateX = (float) Math.round((viewWidth - drawableWidth * currentScale) * 0.5f);
            // Offsets center the scaled image, rounded to whole pixels. For example, a 400×300
            // drawable in a 1000×800 view at scale 2.5 gets offsets 0 and 25; at scale 1.0 it gets
            // 300 and 250.
            float translateY = (float) Math.round((viewHeight - drawableHeight * currentScale) * 0.5f);

            // setScale replaces the previous matrix before the translation is appended.
            matrix.setScale(currentScale, currentScale);
            matrix.postTranslate(translateX, translateY);

            setImageMatrix(matrix);
            Log.i("ZoomMatrixImageView","vw:" + viewWidth + ",vh:" + viewHeight + ";dw:" + drawableWidth + ",dh:" + drawableHeight + " \n" + getImageMatrix());
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int pointerCount = event.getPointerCount();
        switch (MotionEventCompat.getActionMasked(event)) {
            case MotionEvent.ACTION_POINTER_DOWN:
            case MotionEvent.ACTION_DOWN:
                // A lone finger records the touch position and a further finger records the pinch
                // spacing; either way tap tracking restarts.
                if (pointerCount > 1) {
                    lastPinchDistance = spacing(event);
                } else {
                    lastTouchX = event.getX();
                    lastTouchY = event.getY();
                }
                isPinching = false;
                isClickCandidate = true;
                break;

            case MotionEvent.ACTION_MOVE:
                if (pointerCount > 1) {
                    float newDistance = spacing(event);
                    // Steps of 5 px or less are skipped, so small changes accumulate against the
                    // last applied spacing until they pass the threshold.
                    if (Math.abs(newDistance - lastPinchDistance) > 5f) {
                        // The ratio is clamped so the resulting total stays within [minScale,
                        // maxScale]. For example, at total 2.0 with max 2.5, spacing 200 to 300
                        // gives 1.5, clamped to 1.25, for a total of 2.5.
                        float s = newDistance / lastPinchDistance;
                        float totalScale = getMatrixScale(matrix);
                        float minS = minScale / totalScale;
                        float maxS = maxScale / totalScale;
                        s = Math.min(maxS, Math.max(minS, s));
                        // Scaling pivots on the view center, using integer division, not on the
                        // fingers.
                        matrix.postScale(s, s, viewWidth / 2, viewHeight / 2);
                        setImageMatrix(matrix);
                        lastPinchDistance = newDistance;
                        isPinching = true;
                    }
                } else {
                    float newX = event.getX();
                    float newY = event.getY();
                    // Movement is measured between consecutive move events, not from the down
                    // point; any single step over 5 px cancels the click.
                    float offsetDistance = (float) Math.sqrt((newX - lastTouchX) * (newX - lastTouchX) + (newY - lastTouchY) * (newY - lastTouchY));
                    if (offsetDistance > 5f) {
                        isClickCandidate = false;
                    }
                    lastTouchX = newX;
                    lastTouchY = newY;
                }
                break;

            case MotionEvent.ACTION_UP:
                // A tap counts only if no pinch step was applied since the last down and no large
                // single-finger step occurred.
                if (isClickCandidate && !isPinching) {
                    callOnClick();
                }
                break;
        }
        // Consuming every event keeps this view receiving the whole gesture, and the superclass
        // touch handling never runs, so clicks come only from callOnClick above.
        return true;
    }

    @Override
    public void setOnClickListener(OnClickListener l) {
        super.setOnClickListener(l);
    }

    /**
     * Read only in onLayout, so a change takes effect at the next layout pass.
     */
    public void setZoomType(ZoomType zoomType) {
        this.zoomType = zoomType;
    }
}
