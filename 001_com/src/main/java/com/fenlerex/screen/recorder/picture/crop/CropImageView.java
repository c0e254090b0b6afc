/*
 * An image view that draws a draggable crop rectangle (a HighlightView) over its picture and turns
 * single-pointer drags into move or resize calls on it. The crop is kept in two forms: cropBounds
 * holds the image area in pixels, and cropRatio holds the crop as fractions from 0 to 1 of that
 * area. applyCropRatioRect turns the fractions into pixels and builds a fresh highlight through
 * showHighlight and setHighlightView. Bounds must be set with setImageRect first, because
 * updateCropRatioRect and applyCropRatioRect return early while the bounds are empty. While
 * enabled, touches are also passed to an optional MosaicView, and releasing a drag sets a
 * committed flag that resetHighlight clears.
 */
package com.fenlerex.screen.recorder.picture.crop;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;

import com.fenlerex.screen.recorder.picture.ui.MosaicView;

public class CropImageView extends AppCompatImageView {
    /**
     * Image area in pixels; fractions in cropRatio and getCropRatioRect are relative to its width
     * and height only, not its left or top offset.
     */
    private Rect cropBounds;
    /**
     * Set when a drag that hit the highlight is released; cleared only by resetHighlight, which
     * applyCropRatioRect also calls.
     */
    private boolean cropCommitted = false;
    @Nullable
    public HighlightView highlightView;
    /**
     * Position at the last handled event; each move passes handleMotion only the distance since
     * this point, not since the drag began.
     */
    private float lastTouchX;
    private float lastTouchY;

    private CropListener listener;
    private Paint paint;
    /**
     * Crop as fractions of cropBounds; it stays null until setCropRatioRect or updateCropRatioRect
     * assigns it.
     */
    private RectF cropRatio;
    /**
     * Id of the pointer that started the drag; moves whose pointer id differs are ignored.
     */
    private int pointerId;

    private MosaicView mosaicView;

    /**
     * Result of getHit on the last down, reused as the mode for every move and for the release
     * callback.
     */
    private int touchMode;
    /**
     * Read only when applyCropRatioRect builds a new highlight, so changing it does not affect the
     * highlight already shown.
     */
    private boolean maintainAspectRatio;

    /**
     * Adds release callbacks to the highlight callbacks, which setHighlightView relays to this
     * listener.
     */
    public interface CropListener extends HighlightView.HighlightListener {
        void onCropMoved();

        void onCropResized();
    }

    public void setHandleLocation(HighlightView.HandleLocation location) {
        if (highlightView == null) {
            return;
        }
        highlightView.setHandleLocation(location);
    }

    /**
     * Does nothing without a highlight, so a highlight created later keeps whatever mode its setup
     * gives it.
     */
    private void setHighlightMode(boolean enabled) {
        if (highlightView == null) {
            return;
        }
        if (enabled) {
            highlightView.setMode(HighlightView.ModifyMode.Grow);
        } else {
            highlightView.setMode(HighlightView.ModifyMode.None);
        }
        invalidate();
    }

    public void setLimitSize(boolean limitSize) {
        if (highlightView == null) {
            return;
        }
        highlightView.setLimitSize(limitSize);
    }

    /**
     * Null or a zero or negative size counts as empty, which guards the divisions by width and
     * height elsewhere.
     */
    private boolean isCropBoundsEmpty() {
        return cropBounds == null || cropBounds.width() <= 0 || cropBounds.height() <= 0;
    }

    public CropImageView(Context context) {
        this(context, null);
    }

    @SuppressLint({"ClickableViewAccessibility"})
    public CropImageView(Context context, AttributeSet attributeSet) {
        this(context, attributeSet, 0);
    }

    public CropImageView(Context context, AttributeSet attributeSet, int defStyleAttr) {
        super(context, attributeSet, defStyleAttr);
        // This paint is invisible and is used only for the placeholder point in onDraw.
        paint = new Paint();
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(Color.TRANSPARENT);
        paint.setStrokeWidth(0.0f);
    }

    @Override
    protected void onDraw(@NonNull Canvas canvas) {
        super.onDraw(canvas);
        if (highlightView != null) {
            highlightView.draw(canvas);
        } else {
            // Without a highlight, only an invisible point is drawn
            canvas.drawPoint(0.0f, 0.0f, paint);
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(@NonNull MotionEvent motionEvent) {
        // A disabled view falls back to the base handling, so neither the mosaic view nor the
        // highlight sees the event.
        if (!isEnabled()) {
            return super.onTouchEvent(motionEvent);
        }
        if (mosaicView != null) {
            mosaicView.onTouchEvent(motionEvent);
        }
        int action = motionEvent.getActionMasked();
        // A second pointer sets touchMode to GROW_NONE, which blocks further moves and the commit
        // on up until the next down.
        if (action != MotionEvent.ACTION_DOWN) {
            if (action != MotionEvent.ACTION_UP) {
                if (action != MotionEvent.ACTION_MOVE) {
                    if (action == MotionEvent.ACTION_POINTER_DOWN) {
                        touchMode = HighlightView.GROW_NONE;
                    }
                } else if (motionEvent.getPointerCount() == 1 && highlightView != null) {
                    // With a single pointer the action index is 0, so this checks the only pointer
                    // against the id stored on down.
                    int actionIndex = motionEvent.getActionIndex();
                    if (motionEvent.getPointerId(actionIndex) == pointerId && touchMode != HighlightView.GROW_NONE) {
                        // Example: last point (100, 200) and current (110, 195) pass deltas 10 and
                        // -5, and the current point then becomes the new last point.
                        highlightView.handleMotion(touchMode, (motionEvent.getX() - lastTouchX), (motionEvent.getY() - lastTouchY));
                        lastTouchX = motionEvent.getX();
                        lastTouchY = motionEvent.getY();
                    }
                }
            } else if (highlightView != null && touchMode != HighlightView.GROW_NONE) {
                if (listener != null) {
                    // MOVE is reported as a move; every other drag mode counts as a resize.
                    if (touchMode == HighlightView.MOVE) {
                        listener.onCropMoved();
                    } else {
                        listener.onCropResized();
                    }
                }
                // The flag is set even when no listener is registered.
                cropCommitted = true;
            }
        } else if (highlightView != null) {
            // The hit result becomes the drag mode for this gesture; GROW_NONE means nothing to
            // drag, so the start point and pointer are not recorded.
            touchMode = highlightView.getHit(motionEvent.getX(), motionEvent.getY());
            if (touchMode != HighlightView.GROW_NONE) {
                lastTouchX = motionEvent.getX();
                lastTouchY = motionEvent.getY();
                int actionIndex = motionEvent.getActionIndex();
                pointerId = motionEvent.getPointerId(actionIndex);
            }
        }
        // Every event is consumed, even one that hits nothing, so that the move and up events of
        // the gesture keep arriving.
        return true;
    }

    public boolean isCropCommitted() {
        return cropCommitted;
    }

    /**
     * The highlight is dropped rather than hidden, so getCropRect returns null until a new one is
     * set.
     */
    public void resetHighlight() {
        cropCommitted = false;
        if (highlightView != null) {
            highlightView = null;
            invalidate();
        }
    }

    /**
     * A rect wider or taller than 1 is replaced with the whole area. Example: (0, 0, 1.2, 0.5) has
     * width 1.2, so the crop becomes (0, 0, 1, 1). A valid rect is stored as the caller's own
     * object, so later changes to it change cropRatio.
     */
    public void setCropRatioRect(RectF rectF) {
        if (rectF == null) {
            return;
        }
        if (rectF.width() > 1.0f || rectF.height() > 1.0f) {
            if (cropRatio == null) {
                cropRatio = new RectF(0.0f, 0.0f, 1.0f, 1.0f);
            } else {
                cropRatio.set(new RectF(0.0f, 0.0f, 1.0f, 1.0f));
            }
            return;
        }
        cropRatio = rectF;
    }

    /**
     * Null is ignored; the caller's Rect object is kept, not a copy of it.
     */
    public void setImageRect(Rect rect) {
        if (rect == null) {
            return;
        }
        cropBounds = rect;
    }

    public void setMaintainAspectRatio(boolean maintainAspectRatio) {
        this.maintainAspectRatio = maintainAspectRatio;
    }

    public void setOnCropImageViewListener(CropListener cropListener) {
        listener = cropListener;
    }

    // Centers the largest rect with the aspect aspectWidth:aspectHeight in the bounds, stored as
    // fractions of the bounds
    public void updateCropRatioRect(float aspectWidth, float aspectHeight) {
        RectF rectF;
        if (isCropBoundsEmpty()) {
            return;
        }
        // A zero or negative aspect means a free crop that covers the whole bounds.
        if (aspectWidth <= 0.0f || aspectHeight <= 0.0f) {
            rectF = new RectF(0.0f, 0.0f, 1.0f, 1.0f);
        } else {
            float width = cropBounds.width();
            float height = cropBounds.height();
            // Wider than the target aspect: keep full height and trim the sides. Example: bounds
            // 1600x900, aspect 1:1 gives halfWidth = 450, so left = (1600-900)/2/1600 =
            // 0.21875 and right = 0.78125.
            if (((1.0f * width) / height) > (aspectWidth / aspectHeight)) {
                float halfWidth = ((((1.0f * height) * aspectWidth) / aspectHeight) * 1.0f) / 2.0f;
                rectF = new RectF(((width - (halfWidth * 2.0f)) * 1.0f) / 2.0f / width, 0.0f, ((width + (2.0f * halfWidth)) * 1.0f) / 2.0f / width, 1.0f);
            } else {
                // Narrower or equal: keep full width and trim top and bottom. Example: bounds
                // 900x1600, aspect 1:1 gives halfHeight = 450, so top = 0.21875 and bottom =
                // 0.78125.
                float halfHeight = ((((width * 1.0f) * aspectHeight) / aspectWidth) * 1.0f) / 2.0f;
                rectF = new RectF(0.0f, ((height - (2.0f * halfHeight)) * 1.0f) / 2.0f / height, 1.0f, ((height + (halfHeight * 2.0f)) * 1.0f) / 2.0f / height);
            }
        }
        cropRatio = rectF;
    }

    public void setMosaicView(MosaicView mosaicView) {
        this.mosaicView = mosaicView;
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        // The highlight's mode follows the enabled state, so a disabled view shows no grow
        // handles.
        setHighlightMode(enabled);
    }


    @Nullable
    public RectF getCropRatioRect() {
        Rect cropRect = getCropRect();
        if (cropRect == null || isCropBoundsEmpty()) {
            return null;
        }
        // Divides the pixel crop by the bounds size, the inverse of the multiplication in
        // applyCropRatioRect. Example: a left edge at 400 in bounds 1600 wide gives 0.25.
        return new RectF(((float) cropRect.left * 1.0f) / cropBounds.width(), ((((float) cropRect.top) * 1.0f) / cropBounds.height()), ((((float) cropRect.right) * 1.0f) / cropBounds.width()), ((((float) cropRect.bottom) * 1.0f) / cropBounds.height()));
    }

    @Nullable
    public Rect getCropRect() {
        if (highlightView == null) {
            return null;
        }
        return highlightView.getCropRect();
    }

    /**
     * The argument must be non-null because the listener is set on it directly. The anonymous
     * listener forwards size and offset changes to the current CropListener.
     */
    public void setHighlightView(HighlightView highlightView1){
        highlightView = highlightView1;
        highlightView.setHighlightListener(new HighlightView.HighlightListener() {
            @Override
            public void onVisibleSizeChanged(float visibleRectWidth, float visibleRectHeight) {
                if (listener != null) {
                    listener.onVisibleSizeChanged(visibleRectWidth, visibleRectHeight);
                }
            }

            @Override
            public void onOffsetChanged(float offsetWidth, float offsetHeight) {
                if (listener != null) {
                    listener.onOffsetChanged(offsetWidth, offsetHeight);
                }
            }
        });

        invalidate();
    }

    public void applyCropRatioRect() {
        if (cropRatio == null || isCropBoundsEmpty()) {
            return;
        }
        float width = cropBounds.width();
        float height = cropBounds.height();
        // Example: fractions (0.21875, 0, 0.78125, 1) on bounds 1600x900 give the pixel rect (350,
        // 0, 1250, 900).
        RectF cropRectRatio = new RectF(cropRatio.left * width, cropRatio.top * height, cropRatio.right * width, cropRatio.bottom * height);
        // Resetting first clears the committed flag and discards the old highlight before the new
        // one is built.
        resetHighlight();
        showHighlight(cropBounds, cropRectRatio, maintainAspectRatio);
        // These setters do nothing without a highlight, so they must run after showHighlight has
        // created one.
        setHandleLocation(HighlightView.HandleLocation.In);
        setLimitSize(true);
    }

    /**
     * Stores the rect as cropBounds again, then sets up a new highlight over it with the given
     * pixel crop.
     */
    private void showHighlight(Rect rect, RectF rectRatio, boolean maintainAspectRatio){
        cropBounds = rect;
        HighlightView highlightView1 = new HighlightView(this);
        highlightView1.setup(rect,rectRatio, maintainAspectRatio, true);

        setHighlightView(highlightView1);
    }
}
