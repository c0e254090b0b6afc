/*
 * Keeps an ordered list of decoration items plus one focused item, and exposes an inner custom
 * View that draws them and turns touches into edits. Items are drawn in list order, so later ones
 * appear on top, and the focused item's handle frame is drawn last. A gesture runs down, move, up.
 * Down picks a target, either a handle or the focused item's body. Moves past the touch slop drag
 * the item, or rotate and scale it. Up reports a click or change to the listener and clears the
 * pressed state. Focus should change through setFocusedItem so the listener is told and the handle
 * follows.
 */
package com.fenlerex.screen.recorder.videos.edit.activities.decor;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PointF;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.LinkedList;
import java.util.List;

public class DuDecorationViewWrap<T extends DecorationItem> {
    protected List<T> items;
    protected T focusedItem;
    protected DecorationTouchView touchView;
    protected DecorationListener<T> listener;

    /**
     * Callbacks from the touch view; a tap on another item or on empty space is only reported, so
     * the listener decides whether focus changes.
     */
    public static interface DecorationListener<T> {
        void onItemClicked(T item, Target target);
        void onItemChanged(T item, Target target);
        void onFocusChanged(@Nullable T oldItem, @Nullable T newItem);
    }

    public static enum Target {
        None,
        FOCUSED_ITEM,
        SCALE_HANDLE,
        LEFT_TOP_HANDLE,
        RIGHT_TOP_HANDLE
    }

    protected class DecorationTouchView extends View {
        /**
         * The target is chosen on down and reset on release, and dragged turns true once the slop
         * is passed. The down point measures the slop, and the last point gives per-move deltas.
         */
        Target target = Target.None;
        boolean dragged;
        float downX;
        float downY;
        float lastX;
        float lastY;
        private final int touchSlop;
        private final DecorationHandle handle;

        private boolean focusHandleTouchEvent;

        public DecorationTouchView(Context context) {
            super(context);
            ViewConfiguration vc = ViewConfiguration.get(context);
            touchSlop = vc.getScaledTouchSlop();
            handle = new DecorationHandle();
        }

        /**
         * Tests the scale handle first, then left-top, then right-top, then the item body, so
         * where hit boxes overlap the earlier one wins.
         */
        private void pressAt(float x, float y) {
            if (handle.getScaleRect().contains(x, y)) {
                target = Target.SCALE_HANDLE;
                handle.setScalePressed(true);
                DuDecorationViewWrap.this.invalidateView();
            } else if (handle.getLeftTopRect().contains(x, y)) {
                target = Target.LEFT_TOP_HANDLE;
                handle.setLeftTopPressed(true);
                DuDecorationViewWrap.this.invalidateView();
            } else if (handle.getRightTopRect().contains(x, y)) {
                target = Target.RIGHT_TOP_HANDLE;
                handle.setRightTopPressed(true);
                DuDecorationViewWrap.this.invalidateView();
            } else if (DuDecorationViewWrap.this.focusedItem.hitTest(x, y)) {
                target = Target.FOCUSED_ITEM;
            }
        }

        private void translateFocused(float dx, float dy) {
            final T item = DuDecorationViewWrap.this.focusedItem;
            item.setCenterX(item.getCenterX() + dx);
            item.setCenterY(item.getCenterY() + dy);
            DuDecorationViewWrap.this.invalidateView();
        }

        private void moveAt(float x, float y) {
            if (target == Target.None)
                return;
            // Slop is measured from the down point on either axis. With slop 8 and down at x 100,
            // a move to 105 is ignored, and that movement is never applied later because lastX
            // still advances.
            boolean longEnoughX = Math.abs(x - downX) >= touchSlop;
            boolean longEnoughY = Math.abs(y - downY) >= touchSlop;
            if (!longEnoughX && !longEnoughY)
                return;
            dragged = true;
            // Top-corner handles have no move behavior, but a drag still sets dragged, so their
            // click is suppressed on release.
            switch (target) {
                case FOCUSED_ITEM:
                    translateFocused(x - lastX, y - lastY);
                    break;
                case SCALE_HANDLE:
                    rotateAndScaleFocused(x, y);
                    break;
            }
        }

        private void releaseAt(float x, float y) {
            switch (target) {
                case SCALE_HANDLE:
                    // The scale handle reports a change on release even when nothing was dragged.
                    if (listener != null)
                        listener.onItemChanged(focusedItem, target);
                    break;
                case LEFT_TOP_HANDLE:
                    if (!dragged && listener != null)
                        listener.onItemClicked(focusedItem, target);
                    break;
                case RIGHT_TOP_HANDLE:
                    if (!dragged && listener != null)
                        listener.onItemClicked(focusedItem, target);
                    break;
                case FOCUSED_ITEM:
                    if (dragged) {
                        if (listener != null)
                            listener.onItemChanged(focusedItem, target);
                        onSelectionChanged();
                    }
                    else if (listener != null)
                        listener.onItemClicked(focusedItem, Target.FOCUSED_ITEM);
                    break;
                case None:
                    // Searches from the end of the list to match drawing order, so the topmost
                    // visible non-focused item under the finger wins; i ends at -1 when none
                    // matches.
                    int i;
                    for (i = items.size() - 1; i >= 0; --i) {
                        DecorationItem item = items.get(i);
                        if (item.isVisible() &&
                                focusedItem != item &&
                                item.hitTest(x, y)) {
                            break;
                        }
                    }
                    if (i >= 0 && listener != null) {
                        listener.onItemClicked(items.get(i), Target.FOCUSED_ITEM);
                    } else if (listener != null) {
                        listener.onItemClicked(null, Target.None);
                    }
            }
            // Always reset so the next gesture starts clean and no handle stays drawn as pressed.
            dragged = false;
            target = Target.None;
            handle.setScalePressed(false);
            handle.setRightTopPressed(false);
            handle.setLeftTopPressed(false);
            DuDecorationViewWrap.this.invalidateView();
        }

        /**
         * Sets size and absolute angle from the finger T, the center A and the unrotated
         * bottom-right corner D. Scaling by AT/AD makes the new half-diagonal equal to AT: a 60x80
         * box has AD 50, and a finger 75 away scales it by 1.5 to 90x120. The law-of-cosines angle
         * lies in 0..180 and is signed by LineSideUtil.isLeftOfSegment for the finger against
         * segment A–D.
         */
        private void rotateAndScaleFocused(float x1, float y1) {
            // 圆心坐标
            float Ax = focusedItem.centerX;
            float Ay = focusedItem.centerY;

            // 右下角坐标
            float Dx = focusedItem.centerX + focusedItem.getWidth() / 2;
            float Dy = focusedItem.centerY + focusedItem.getHeight() / 2;

            // dest point
            float Tx = x1;
            float Ty = y1;

            // AD 两点距离
            float AD = (float) Math.sqrt(Math.pow(Ax - Dx, 2) + Math.pow(Ay - Dy, 2));

            // AT 两点距离
            float AT = (float) Math.sqrt(Math.pow(Ax - Tx, 2) + Math.pow(Ay - Ty, 2));

            float DT = (float) Math.sqrt(Math.pow(Tx - Dx, 2) + Math.pow(Ty - Dy, 2));

            // Scaling happens before the angle is checked, so it stays applied even when the angle
            // is rejected below.
            focusedItem.scale(AT / AD);

            // 余弦定理求得的角度
            double cos = (Math.pow(AD, 2) + Math.pow(AT, 2) - Math.pow(DT, 2)) / (AD * 2 * AT);
            double radius = Math.acos(cos);
            float degree = (float) Math.toDegrees(radius);

            // 旋转方向
            float rotateDegree = LineSideUtil.isLeftOfSegment(new PointF(Ax, Ay), new PointF(Dx, Dy), x1, y1) ? 1 : -1;
            degree = rotateDegree * degree;

            // acos gives NaN when AT is 0 or when rounding pushes cos outside -1..1; the previous
            // rotation is then kept.
            if (Float.isNaN(degree))
                return;

            // Snaps to 0, ±90 and ±180 within 5 degrees so straight orientations are easy to hit.
            if (degree > -5 && degree < 5) {
                degree = 0;
            }
            if (degree > 85 && degree < 95) {
                degree = 90;
            }
            if (degree > 175 && degree < 185) {
                degree = 180;
            }
            if (degree > -185 && degree < -175) {
                degree = -180;
            }
            if (degree > -95 && degree < -85) {
                degree = -90;
            }

            focusedItem.setRotation(degree);
            invalidateView();
        }

        public void updateHandle() {
            handle.setItem(focusedItem);
            DuDecorationViewWrap.this.invalidateView();
        }

        public void setLeftTopHandles(@DrawableRes int resBitmap, @DrawableRes int resPressedBitmap) {
            handle.setLeftTopBitmaps(resBitmap, resPressedBitmap);
        }

        public void setScaleHandles(@DrawableRes int resBitmap, @DrawableRes int resPressedBitmap) {
            handle.setScaleBitmaps(resBitmap, resPressedBitmap);
        }

        public void setRightTopHandles(@DrawableRes int resBitmap, @DrawableRes int resPressedBitmap) {
            handle.setRightTopBitmaps(resBitmap, resPressedBitmap);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            super.onDraw(canvas);
            canvas.drawColor(Color.TRANSPARENT);
            for (final T item : DuDecorationViewWrap.this.items) {
                if (item.isVisible()) {
                    // In free-move mode, an item whose rotated box has gone fully past an edge is
                    // re-centered on that axis. For example, in a 1080-wide view a box starting at
                    // x 1100 gets centerX 540. The left and top limits allow an overshoot of one
                    // padding.
                    if (allowsFreeMove()) {
                        final RectF bounds = item.getRotatedBounds();
                        final int width = getViewWidth();
                        final int height = getViewHeight();
                        if (bounds.right <= -item.getPadding() || bounds.left >= width) {
                            item.setCenterX(width / 2);
                        }
                        if (bounds.bottom <= -item.getPadding() || bounds.top >= height) {
                            item.setCenterY(height / 2);
                        }
                    }

                    item.draw(canvas);
                }
            }
            handle.draw(canvas);
        }

        @Override
        protected void onSizeChanged(int w, int h, int oldw, int oldh) {
            super.onSizeChanged(w, h, oldw, oldh);
            // Skips the first layout, when the old size is 0, which also avoids dividing by zero.
            // Later resizes scale centers and sizes by the width and height ratios, e.g. 1080 to
            // 540 halves centerX and width, while padding and rotation stay.
            if (oldw == 0 || oldh == 0)
                return;
            for (final T item : DuDecorationViewWrap.this.items) {
                item.scaleCenterX(w * 1.f / oldw);
                item.scaleCenterY(h * 1.f / oldh);
                item.scaleWidth(w * 1.f / oldw);
                item.scaleHeight(h * 1.f / oldh);
            }
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            // Returning false lets the touch pass to views below when the handle is hidden, unless
            // this view is set to take touches anyway.
            if (!focusHandleTouchEvent && !handle.isHandleShown()) {
                return false;
            }
            float x = event.getX();
            float y = event.getY();
            // keep the touch point away from the view edges
            if (x < 0) {
                // A coordinate below 0 is moved to 10, not 0, matching the 10-pixel margin kept at
                // the far edges.
                x = 10;
            }
            if (x > getWidth() - 10) {
                x = getWidth() - 10;
            }
            if (y < 0) {
                y = 10;
            }
            if (y > getHeight() - 10) {
                y = getHeight() - 10;
            }
            switch (event.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    downX = x;
                    downY = y;
                    // pressAt reads the focused item, so without one the target stays None and
                    // release treats the tap as a click on whatever item lies under it.
                    if (focusedItem != null)
                        pressAt(x, y);
                    break;
                case MotionEvent.ACTION_MOVE:
                    moveAt(x, y);
                    break;
                case MotionEvent.ACTION_UP:
                // Cancel and outside are handled like a lift, so they also run the release
                // callbacks.
                case MotionEvent.ACTION_CANCEL:
                case MotionEvent.ACTION_OUTSIDE:
                    releaseAt(x, y);
                    break;
            }
            // Updated after every event, including moves ignored inside the slop.
            lastX = x;
            lastY = y;
            // Consuming the down event makes this view receive the rest of the gesture.
            return true;
        }

        public void setFocusHandleTouchEvent(boolean focusHandleTouchEvent) {
            this.focusHandleTouchEvent = focusHandleTouchEvent;
        }

        public void setShowHandle(boolean show) {
            handle.setShowHandle(show);
        }

    }

    protected void onSelectionChanged() {
    }

    protected boolean allowsFreeMove() {
        return false;
    }

    public DuDecorationViewWrap(Context context) {
        touchView = new DecorationTouchView(context);
        items = new LinkedList<>();
    }

    /**
     * Appended items are drawn last, so they appear on top and are found first by the tap search.
     */
    public void addItem(@NonNull T item) {
        items.add(item);
        invalidateView();
    }

    public void clear() {
        items.clear();
        // Going through setFocusedItem tells the listener and detaches the handle.
        setFocusedItem(null);
        invalidateView();
    }

    /**
     * Shows exactly the items whose id is in the list and hides the rest; an empty list hides them
     * all.
     */
    public void selectByIds(@NonNull List<Long> ids) {
        for (T item : items) {
            if (item == null)
                continue;
            if (ids.contains(item.getItemId())) {
                item.setVisible(true);
            } else {
                item.setVisible(false);
            }
        }
        invalidateView();
    }

    /**
     * Returns the first item with the id, or null.
     */
    public T findById(long id) {
        DecorationItem item = null;
        for (T firstItem : this.items) {
            if (firstItem.getItemId() == id) {
                item = firstItem;
                break;
            }
        }
        return (T) item;
    }

    public T getFocusedItem() {
        return focusedItem;
    }

    public int getViewHeight() {
        return touchView.getHeight();
    }

    public View getView() {
        return touchView;
    }

    public int getViewWidth() {
        return touchView.getWidth();
    }

    public void invalidateView() {
        touchView.invalidate();
    }

    public void removeById(long id) {
        final T item = findById(id);
        if (item != null)
            removeItem(item);
    }

    public void removeItem(@NonNull T item) {
        if (item == null)
            return;

        items.remove(item);

        // Focus moves to the last item in the list, the topmost one, or to null when none remain.
        if (items.size() != 0) {
            setFocusedItem(items.get(items.size() - 1));
        } else {
            setFocusedItem(null);
        }

        invalidateView();
    }

    public void focusById(long id) {
        final T item = findById(id);
        if (item != null)
            setFocusedItem(item);
    }

    public void setFocusedItem(T item) {
        // The listener runs before the field changes, so during the callback getFocusedItem still
        // returns the old item.
        if (listener != null)
            listener.onFocusChanged(this.focusedItem, item);
        this.focusedItem = item;
        touchView.updateHandle();
    }

    public void setLeftTopHandles(@DrawableRes int resBitmap, @DrawableRes int resPressedBitmap) {
        touchView.setLeftTopHandles(resBitmap, resPressedBitmap);
    }

    public void setListener(DecorationListener listener) {
        this.listener = listener;
    }

    public void setScaleHandles(@DrawableRes int resBitmap, @DrawableRes int resPressedBitmap) {
        touchView.setScaleHandles(resBitmap, resPressedBitmap);
    }

    public void setRightTopHandles(@DrawableRes int resBitmap, @DrawableRes int resPressedBitmap) {
        touchView.setRightTopHandles(resBitmap, resPressedBitmap);
    }

    public void setShowRightTop(boolean showRightTop) {
        touchView.handle.setShowRightTop(showRightTop);
        invalidateView();
    }

    public void setShowHandle(boolean show) {
        touchView.setShowHandle(show);
        invalidateView();
    }

    public void setVisibilityById(long id, boolean visible) {
        final T item = findById(id);
        if (item != null) {
            item.setVisible(visible);
            invalidateView();
        }
    }
}
