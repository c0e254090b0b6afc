package com.fenlerex.screen.recorder.picture.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.fenlerex.screen.recorder.utils.BitmapUtils;
import com.fenlerex.screen.recorder.utils.DeviceUtils;

/**
 * Shows a picture fitted in the view and paints on a copy of it with one finger: PATH covers the
 * stroke with mosaic blocks, BRUSH with a red line, NONE paints nothing. Two fingers zoom and move
 * the picture in every mode.
 */
public class MosaicView extends View {
    public enum Mode { PATH, BRUSH, NONE }

    public interface OnImageDisplayRectChangedListener {
        void onImageDisplayRectChanged(Rect imageDisplayRect);
    }

    private static final float MAX_ZOOM = 4f;

    private Bitmap srcBitmap;
    private Bitmap editBitmap;
    private Canvas editCanvas;
    private Paint mosaicPaint;
    private final Paint brushPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint bitmapPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
    private final RectF displayRect = new RectF();
    private final RectF zoomRect = new RectF();
    private Mode mode = Mode.NONE;
    private boolean mosaicEdited;
    private OnImageDisplayRectChangedListener displayRectListener;

    private Path strokePath;
    private float lastX;
    private float lastY;
    private RectF pinchStartRect;
    private float pinchStartDistance;
    private float pinchStartX;
    private float pinchStartY;

    public MosaicView(Context context) {
        this(context, null);
    }

    public MosaicView(Context context, AttributeSet attrs) {
        super(context, attrs);
        brushPaint.setColor(Color.RED);
        brushPaint.setStyle(Paint.Style.STROKE);
        brushPaint.setStrokeCap(Paint.Cap.ROUND);
        brushPaint.setStrokeJoin(Paint.Join.ROUND);
    }

    public void setOnImageDisplayRectChangedListener(OnImageDisplayRectChangedListener listener) {
        displayRectListener = listener;
    }

    /** Decodes the picture at about the screen's pixel count; may be called off the main thread. */
    public void setSrcPath(String path) {
        Bitmap bitmap = BitmapUtils.decodeSampled(path,
                DeviceUtils.getScreenWidth(getContext()) * DeviceUtils.getScreenHeight(getContext()));
        post(() -> setSrcBitmap(bitmap));
    }

    public void setSrcBitmap(Bitmap bitmap) {
        if (bitmap == null) {
            return;
        }
        if (getHandler() != null && Thread.currentThread() != getHandler().getLooper().getThread()) {
            post(() -> setSrcBitmap(bitmap));
            return;
        }
        srcBitmap = bitmap;
        clearMosaicEdits();
        layoutImage();
    }

    public void setMode(Mode mode) {
        this.mode = mode;
    }

    public Rect getImageDisplayRect() {
        Rect rect = new Rect();
        zoomRect.round(rect);
        return rect;
    }

    public RectF getImageZoomRect() {
        return new RectF(zoomRect);
    }

    /** A copy of the edited picture at its decoded size; the caller owns (and recycles) it. */
    public Bitmap getMosaicBitmap() {
        return editBitmap == null ? null : editBitmap.copy(Bitmap.Config.ARGB_8888, true);
    }

    public boolean hasMosaicEdits() {
        return mosaicEdited;
    }

    public boolean hasDisplayChanges() {
        return !zoomRect.equals(displayRect);
    }

    public void restoreDisplay() {
        zoomRect.set(displayRect);
        invalidate();
    }

    public void clearMosaicEdits() {
        if (srcBitmap == null) {
            return;
        }
        editBitmap = srcBitmap.copy(Bitmap.Config.ARGB_8888, true);
        editCanvas = new Canvas(editBitmap);
        mosaicPaint = null;
        mosaicEdited = false;
        invalidate();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        layoutImage();
    }

    /** Fits the picture in the view, centred, and reports the new rect. */
    private void layoutImage() {
        if (srcBitmap == null || getWidth() == 0 || getHeight() == 0) {
            return;
        }
        float scale = Math.min(1f * getWidth() / srcBitmap.getWidth(), 1f * getHeight() / srcBitmap.getHeight());
        float w = srcBitmap.getWidth() * scale;
        float h = srcBitmap.getHeight() * scale;
        displayRect.set((getWidth() - w) / 2, (getHeight() - h) / 2, (getWidth() + w) / 2, (getHeight() + h) / 2);
        zoomRect.set(displayRect);
        invalidate();
        if (displayRectListener != null) {
            displayRectListener.onImageDisplayRectChanged(getImageDisplayRect());
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (editBitmap != null) {
            canvas.drawBitmap(editBitmap, null, zoomRect, bitmapPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled() || editBitmap == null) {
            return false;
        }
        if (event.getPointerCount() >= 2) {
            strokePath = null;
            pinch(event);
            return true;
        }
        if (mode == Mode.NONE) {
            return true;
        }
        float scale = zoomRect.width() / editBitmap.getWidth();
        float x = (event.getX() - zoomRect.left) / scale;
        float y = (event.getY() - zoomRect.top) / scale;
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                strokePath = new Path();
                strokePath.moveTo(x, y);
                // a short segment, so that a tap leaves a round dot
                strokePath.lineTo(x + 0.1f, y);
                paint(strokePath, scale);
                break;
            case MotionEvent.ACTION_MOVE:
                if (strokePath != null) {
                    strokePath.quadTo(lastX, lastY, (x + lastX) / 2, (y + lastY) / 2);
                    paint(strokePath, scale);
                }
                break;
            default:
                strokePath = null;
                break;
        }
        lastX = x;
        lastY = y;
        return true;
    }

    /** Draws the stroke so far onto the edit copy, 24dp wide on screen. */
    private void paint(Path path, float scale) {
        Paint paint = mode == Mode.PATH ? getMosaicPaint() : brushPaint;
        float width = 24f * getResources().getDisplayMetrics().density / scale;
        paint.setStrokeWidth(mode == Mode.PATH ? width : width / 3);
        editCanvas.drawPath(path, paint);
        mosaicEdited = true;
        invalidate();
    }

    /** A paint whose colours come from the picture shrunk to blocks of 1/40 of its width. */
    private Paint getMosaicPaint() {
        if (mosaicPaint == null) {
            int block = Math.max(4, srcBitmap.getWidth() / 40);
            Bitmap small = Bitmap.createScaledBitmap(srcBitmap, Math.max(1, srcBitmap.getWidth() / block),
                    Math.max(1, srcBitmap.getHeight() / block), false);
            Bitmap blocks = Bitmap.createScaledBitmap(small, srcBitmap.getWidth(), srcBitmap.getHeight(), false);
            mosaicPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            mosaicPaint.setShader(new BitmapShader(blocks, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
            mosaicPaint.setStyle(Paint.Style.STROKE);
            mosaicPaint.setStrokeCap(Paint.Cap.ROUND);
            mosaicPaint.setStrokeJoin(Paint.Join.ROUND);
        }
        return mosaicPaint;
    }

    private void pinch(MotionEvent event) {
        float dx = event.getX(1) - event.getX(0);
        float dy = event.getY(1) - event.getY(0);
        float distance = (float) Math.hypot(dx, dy);
        float midX = (event.getX(0) + event.getX(1)) / 2;
        float midY = (event.getY(0) + event.getY(1)) / 2;
        if (pinchStartRect == null || event.getActionMasked() == MotionEvent.ACTION_POINTER_DOWN) {
            pinchStartRect = new RectF(zoomRect);
            pinchStartDistance = Math.max(1f, distance);
            pinchStartX = midX;
            pinchStartY = midY;
            return;
        }
        if (event.getActionMasked() == MotionEvent.ACTION_POINTER_UP) {
            pinchStartRect = null;
            return;
        }
        float zoom = distance / pinchStartDistance;
        float total = pinchStartRect.width() * zoom / displayRect.width();
        zoom *= Math.max(1f, Math.min(MAX_ZOOM, total)) / total;
        Matrix matrix = new Matrix();
        matrix.setScale(zoom, zoom, pinchStartX, pinchStartY);
        matrix.postTranslate(midX - pinchStartX, midY - pinchStartY);
        matrix.mapRect(zoomRect, pinchStartRect);
        invalidate();
    }
}
