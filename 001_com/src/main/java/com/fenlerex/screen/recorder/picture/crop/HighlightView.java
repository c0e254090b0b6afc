package com.fenlerex.screen.recorder.picture.crop;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.View;

/**
 * The crop frame drawn over CropImageView: a rectangle inside fixed bounds that is moved or
 * resized by its edges, with the area outside it dimmed. Hit codes: 1 nothing, 2/4/8/16 the
 * left/right/top/bottom edge (or-ed at corners), 32 inside (move).
 */
public class HighlightView {
    public static final int GROW_NONE = 1;
    public static final int GROW_LEFT_EDGE = 2;
    public static final int GROW_RIGHT_EDGE = 4;
    public static final int GROW_TOP_EDGE = 8;
    public static final int GROW_BOTTOM_EDGE = 16;
    public static final int MOVE = 32;

    public enum ModifyMode { None, Move, Grow }

    public enum HandleLocation { In, Out }

    public interface HighlightListener {
        void onVisibleSizeChanged(float visibleRectWidth, float visibleRectHeight);

        void onOffsetChanged(float offsetWidth, float offsetHeight);
    }

    private final View context;
    private final float touchSlop;
    private final Paint outlinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint dimPaint = new Paint();
    private final Paint handlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Rect bounds = new Rect();
    private RectF cropRect = new RectF();
    private boolean maintainAspectRatio;
    private float aspectRatio;
    private boolean dimOutside = true;
    private boolean limitSize;
    private ModifyMode mode = ModifyMode.Grow;
    private HandleLocation handleLocation = HandleLocation.Out;
    private HighlightListener listener;

    public HighlightView(View context) {
        this.context = context;
        touchSlop = 24f * context.getResources().getDisplayMetrics().density;
        outlinePaint.setStyle(Paint.Style.STROKE);
        outlinePaint.setStrokeWidth(2f * context.getResources().getDisplayMetrics().density);
        outlinePaint.setColor(Color.WHITE);
        dimPaint.setColor(0x99000000);
        handlePaint.setColor(0xFF29B6F6);
    }

    public void setup(Rect bounds, RectF cropRect, boolean maintainAspectRatio) {
        setup(bounds, cropRect, maintainAspectRatio, true);
    }

    /** The crop starts as cropRect clipped to bounds; dimOutside darkens the rest of the view. */
    public void setup(Rect bounds, RectF cropRect, boolean maintainAspectRatio, boolean dimOutside) {
        this.bounds = new Rect(bounds);
        this.cropRect = new RectF(cropRect);
        if (!this.cropRect.intersect(new RectF(bounds))) {
            this.cropRect.set(new RectF(bounds));
        }
        this.maintainAspectRatio = maintainAspectRatio;
        this.aspectRatio = this.cropRect.width() / Math.max(1f, this.cropRect.height());
        this.dimOutside = dimOutside;
    }

    public void setHighlightListener(HighlightListener listener) {
        this.listener = listener;
    }

    public void setMode(ModifyMode mode) {
        this.mode = mode;
        context.invalidate();
    }

    public void setHandleLocation(HandleLocation location) {
        handleLocation = location;
        context.invalidate();
    }

    /** When set, the frame is kept at least three touch areas wide and high. */
    public void setLimitSize(boolean limitSize) {
        this.limitSize = limitSize;
    }

    public Rect getCropRect() {
        return new Rect(Math.round(cropRect.left), Math.round(cropRect.top),
                Math.round(cropRect.right), Math.round(cropRect.bottom));
    }

    public int getHit(float x, float y) {
        if (mode == ModifyMode.None) {
            return GROW_NONE;
        }
        boolean verticalCheck = y >= cropRect.top - touchSlop && y < cropRect.bottom + touchSlop;
        boolean horizCheck = x >= cropRect.left - touchSlop && x < cropRect.right + touchSlop;
        int hit = 0;
        if (verticalCheck && Math.abs(x - cropRect.left) < touchSlop) {
            hit |= GROW_LEFT_EDGE;
        }
        if (verticalCheck && Math.abs(x - cropRect.right) < touchSlop) {
            hit |= GROW_RIGHT_EDGE;
        }
        if (horizCheck && Math.abs(y - cropRect.top) < touchSlop) {
            hit |= GROW_TOP_EDGE;
        }
        if (horizCheck && Math.abs(y - cropRect.bottom) < touchSlop) {
            hit |= GROW_BOTTOM_EDGE;
        }
        if (hit == 0) {
            hit = cropRect.contains(x, y) ? MOVE : GROW_NONE;
        }
        return hit;
    }

    /** Moves the frame (edge MOVE) or drags the edges named in edge, by dx, dy view pixels. */
    public void handleMotion(int edge, float dx, float dy) {
        if (mode == ModifyMode.None || edge == GROW_NONE) {
            return;
        }
        if (edge == MOVE) {
            float moveX = Math.max(bounds.left - cropRect.left, Math.min(bounds.right - cropRect.right, dx));
            float moveY = Math.max(bounds.top - cropRect.top, Math.min(bounds.bottom - cropRect.bottom, dy));
            cropRect.offset(moveX, moveY);
            if (listener != null) {
                listener.onOffsetChanged(cropRect.left - bounds.left, cropRect.top - bounds.top);
            }
        } else {
            float min = limitSize ? touchSlop * 3 : touchSlop;
            RectF r = new RectF(cropRect);
            if ((edge & GROW_LEFT_EDGE) != 0) {
                r.left = Math.max(bounds.left, Math.min(r.left + dx, r.right - min));
            }
            if ((edge & GROW_RIGHT_EDGE) != 0) {
                r.right = Math.min(bounds.right, Math.max(r.right + dx, r.left + min));
            }
            if ((edge & GROW_TOP_EDGE) != 0) {
                r.top = Math.max(bounds.top, Math.min(r.top + dy, r.bottom - min));
            }
            if ((edge & GROW_BOTTOM_EDGE) != 0) {
                r.bottom = Math.min(bounds.bottom, Math.max(r.bottom + dy, r.top + min));
            }
            if (maintainAspectRatio && aspectRatio > 0) {
                // the height follows the width, shrinking both when it would leave the bounds
                float height = r.width() / aspectRatio;
                if ((edge & GROW_TOP_EDGE) != 0) {
                    r.top = r.bottom - height;
                } else {
                    r.bottom = r.top + height;
                }
                if (r.top < bounds.top || r.bottom > bounds.bottom) {
                    return;
                }
            }
            cropRect.set(r);
            if (listener != null) {
                listener.onVisibleSizeChanged(cropRect.width(), cropRect.height());
            }
        }
        context.invalidate();
    }

    public void draw(Canvas canvas) {
        if (dimOutside) {
            Path path = new Path();
            path.setFillType(Path.FillType.EVEN_ODD);
            path.addRect(0, 0, context.getWidth(), context.getHeight(), Path.Direction.CW);
            path.addRect(cropRect, Path.Direction.CW);
            canvas.drawPath(path, dimPaint);
        }
        canvas.drawRect(cropRect, outlinePaint);
        if (mode == ModifyMode.Grow) {
            float radius = touchSlop / 3;
            float inset = handleLocation == HandleLocation.In ? radius : 0;
            canvas.drawCircle(cropRect.left + inset, cropRect.top + inset, radius, handlePaint);
            canvas.drawCircle(cropRect.right - inset, cropRect.top + inset, radius, handlePaint);
            canvas.drawCircle(cropRect.left + inset, cropRect.bottom - inset, radius, handlePaint);
            canvas.drawCircle(cropRect.right - inset, cropRect.bottom - inset, radius, handlePaint);
        }
    }
}
