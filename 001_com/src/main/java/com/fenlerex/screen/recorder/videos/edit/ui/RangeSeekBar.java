/*
 * Draws a horizontal range selector over up to ten thumbnail bitmaps, with a left and a right
 * cursor whose values map linearly onto a track between two cursor-wide margins. Values and pixel
 * positions are kept in pairs. Setters convert value to x, drags convert x to value, and both are
 * clamped so the right value stays at least 1000 units above the left and inside 0..max. Values
 * from setMax or setPendingCursors are stored and applied only inside onDraw, once the width is
 * known. Each applied change goes to the registered OnCursorChangeListeners, with fromUser true
 * only for drags.
 */
package com.fenlerex.screen.recorder.videos.edit.ui;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import app.core.ColorRes;
import app.core.DrawableIds;

import java.util.ArrayList;
import java.util.List;

public class RangeSeekBar extends View {
    // 触摸滑动判断阈值
    private final static int touchSlop = dpToPx(4) + 6;

    // 时间轴上左侧滑块代表的值
    private int leftCursorValue;
    // 时间轴上右侧滑块代表的值
    private int rightCursorValue;
    /**
     * Upper end of the value range; both cursor values are clamped to 0..max and the track is
     * scaled by it. It is 60000 until setMax replaces it with a value of at least 1.
     */
    private long max = 60 * 1000;
    // 是否已通过setPendingCursors设置过滑块值
    private boolean hasPendingValues = false;
    // 左侧将要改变成的值
    private int pendingLeftValue = -1;
    // 右侧将要改变成的值
    private int pendingRightValue = -1;

    /**
     * Picks the cursor drawn with the pressed drawable and the one that setSelectedCursorValue and
     * getSelectedCursorValue act on; NONE leaves both cursors normal.
     */
    private Select cursorStatus = Select.LEFT;

    /**
     * Cursor grabbed by the current gesture: 1 for left, 2 for right, 0 for none, as returned by
     * findTouchedCursor.
     */
    private int touchedCursor = 0;
    private List<Bitmap> thumbnails = new ArrayList<>();
    private RectF thumbRect = new RectF();

    // mask mode
    private Paint maskPaint;
    /**
     * 0 shades the area between the cursors, 1 shades the areas outside them, and any other value
     * draws no mask.
     */
    private int maskMode = 1;

    // line
    private Paint linePaint;

    private RectF leftRect = new RectF();
    private RectF rightRect = new RectF();

    /**
     * The left cursor's x is its right edge and the right cursor's x is its left edge, so the
     * selected span is leftCursorX..rightCursorX and each cursor bitmap sits outside it.
     */
    private int leftCursorX, rightCursorX;

    private Drawable cursorNormal;
    private Drawable cursorPressed;

    private List<OnCursorChangeListener> listeners = new ArrayList<>();

    /**
     * Captured at the start of every onDraw; getTrackWidth and the right-edge clamp read it, so
     * position math done before the first draw works with a width of zero.
     */
    private int totalWidth;

    private OnTouchEndListener interaction;

    /**
     * Linear map from value to pixel. Example: padding 0, cursor width 20, track 600, max 60000,
     * value 30000 gives 0 + 20 + 30000*600/60000 = 320.
     */
    private int valueToX(long value) {
        if (max <= 0) {
            return 0;
        }
        return getPaddingLeft() + getCursorWidth() + (int) (value * getTrackWidth() / max);
    }

    /**
     * Inverse of valueToX, truncating toward zero; with the numbers above, x 320 gives
     * (320-20)*60000/600 = 30000. A zero track width returns 0 instead of dividing by it.
     */
    private int xToValue(int x) {
        int trackWidth = getTrackWidth();
        if (trackWidth == 0) {
            return 0;
        }
        return (int) ((x - getCursorWidth() - getPaddingLeft()) * max / trackWidth);
    }

    public static boolean isBetween(int x, int a, int b) {
        return x > a && x < b;
    }

    private static int dpToPx(int dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, Resources.getSystem().getDisplayMetrics());
    }

    public RangeSeekBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RangeSeekBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        loadCursorDrawables(context);
    }

    private int getTotalWidth() {
        return totalWidth;
    }

    private int getContentTop() {
        return getPaddingTop();
    }

    private int getContentBottom() {
        return getHeight() - getPaddingBottom();
    }

    private int getCursorWidth() {
        if (cursorNormal == null) {
            return 0;
        }
        return cursorNormal.getIntrinsicWidth();
    }

    private int getTrackWidth() {
        return totalWidth - getCursorWidth() * 2 - getPaddingLeft() - getPaddingRight();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Rounds the track part of the requested width down to a multiple of ten, keeping both
        // cursor margins and the padding, so drawThumbnails can split the track into ten equal
        // integer slices. Example: requested 1005, cursor width 20, no padding: 1005-40 = 965,
        // rounded to 960, measured width 1000. The requested mode is kept.
        int mode = MeasureSpec.getMode(widthMeasureSpec);
        int predefineWidth = MeasureSpec.getSize(widthMeasureSpec);
        int actualWidth = getCursorWidth() * 2 + getPaddingLeft() + getPaddingRight();
        actualWidth = predefineWidth - actualWidth;
        actualWidth = actualWidth / 10 * 10 + getCursorWidth() * 2 + getPaddingLeft() + getPaddingRight();
        widthMeasureSpec = MeasureSpec.makeMeasureSpec(actualWidth, mode);
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        totalWidth = getWidth();

        if (max < 0) {
            return;
        }

        // Nothing is drawn until setPendingCursors has been called once, directly or through
        // setMax; the flag is never cleared, so later draws still render when nothing is pending.
        // Right is applied before left so the left clamp measures against the new right value.
        if (hasPendingValues) {
            if (pendingRightValue != -1) {
                if (pendingLeftValue != -1) {
                    // The left cursor is moved to the start so the right clamp does not measure
                    // against the old left value; the pending left value is applied next.
                    leftCursorValue = 0;
                    leftCursorX = valueToX(0);
                }
                setRightCursorValue(pendingRightValue);
                pendingRightValue = -1;
            }
            if (pendingLeftValue != -1) {
                setLeftCursorValue(pendingLeftValue);
                pendingLeftValue = -1;
            }

            // Layering: thumbnails first, then the mask and the border lines over them, and the
            // cursor bitmaps on top.
            drawThumbnails(canvas);
            drawMask(canvas);
            drawBorderLines(canvas);
            drawCursors(canvas);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float touchX = event.getX();
        float touchY = event.getY();
        // Every event ends with invalidate and returns true, so the view consumes the whole
        // gesture even when no cursor is hit.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Grabbing a cursor selects it and centers it under the finger: half a cursor
                // width is added for the left cursor, whose x is its right edge, and subtracted
                // for the right one, whose x is its left edge. Value and listeners wait for the
                // first move.
                touchedCursor = findTouchedCursor((int)touchX);
                if (1 == touchedCursor) {
                    cursorStatus = Select.LEFT;
                    leftCursorX = (int) touchX + getCursorWidth() / 2;
                } else if (2 == touchedCursor) {
                    cursorStatus = Select.RIGHT;
                    rightCursorX = (int) touchX - getCursorWidth() / 2;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (touchedCursor == 1) {
                    // The pixel position is clamped first, the value is derived from it and then
                    // clamped, so a drag past the other cursor or the track end stops at the limit
                    // and listeners receive the clamped value.
                    leftCursorX = (int) touchX + getCursorWidth() / 2;
                    clampLeftCursor();
                    leftCursorValue = xToValue(leftCursorX);
                    clampLeftValue();
                    notifyLeftChanged(true);
                } else if (touchedCursor == 2) {
                    rightCursorX = (int) touchX - getCursorWidth() / 2;
                    clampRightCursor();
                    rightCursorValue = xToValue(rightCursorX);
                    clampRightValue();
                    notifyRightChanged(true);
                } else {
                    // A gesture that began off both cursors picks one up when the finger slides
                    // into its hit area; dragging starts with the next move event.
                    touchedCursor = findTouchedCursor((int)touchX);
                    if (touchedCursor != 0) {
                        if (1 == touchedCursor) {
                            cursorStatus = Select.LEFT;
                        } else if (2 == touchedCursor) {
                            cursorStatus = Select.RIGHT;
                        }
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
                // Release and cancel both end the gesture for the OnTouchEndListener;
                // touchedCursor is only reset by the next down event.
                if (interaction != null) {
                    interaction.onTouchEnd();
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                if (interaction != null) {
                    interaction.onTouchEnd();
                }
                break;
            default: break;
        }
        invalidate();
        return true;
    }

    // 判断滑动的滑块
    private int findTouchedCursor(int x) {
        // Two passes: first the exact cursor rectangles, then the same ranges widened by touchSlop
        // on both sides. Within each pass the left cursor is tested first, so it wins where areas
        // overlap. Bounds are exclusive because isBetween compares strictly.
        int leftCursorWidth = getCursorWidth();
        if (isBetween(x, leftCursorX - leftCursorWidth, leftCursorX)) {
            return 1;
        }
        if (isBetween(x, rightCursorX, getRightCursorX() + leftCursorWidth)) {
            return 2;
        }
        if (isBetween(x, leftCursorX - leftCursorWidth - touchSlop, leftCursorX + touchSlop)) {
            return 1;
        }
        if (isBetween(x, rightCursorX - touchSlop, rightCursorX + leftCursorWidth + touchSlop)) {
            return 2;
        }
        return 0;
    }

    public void addOnCursorChangeListener(OnCursorChangeListener listener) {
        listeners.add(listener);
    }

    private void drawCursors(Canvas canvas) {
        drawCursorBitmaps(canvas);
    }

    // draw bitmap cursors
    private void drawCursorBitmaps(Canvas canvas) {
        Bitmap leftCursorBitmap;
        Bitmap rightCursorBitmap;

        // The cursor named by cursorStatus gets the pressed drawable, and with NONE both get the
        // normal one. A drawable that is not a BitmapDrawable converts to null, and that cursor is
        // then not drawn.
        if (Select.LEFT.equals(cursorStatus)) {
            leftCursorBitmap = toBitmap(cursorPressed);
        } else {
            leftCursorBitmap = toBitmap(cursorNormal);
        }
        if (Select.RIGHT.equals(cursorStatus)) {
            rightCursorBitmap = toBitmap(cursorPressed);
        } else {
            rightCursorBitmap = toBitmap(cursorNormal);
        }

        if (leftCursorBitmap != null) {
            int cursorWidth = getCursorWidth();
            // The left cursor fills [x - width, x] and the right cursor [x, x + width], both over
            // the full content height.
            leftRect.left = leftCursorX - cursorWidth;
            leftRect.right = leftCursorX;
            leftRect.top = getContentTop();
            leftRect.bottom = getContentBottom();
            canvas.drawBitmap(leftCursorBitmap, null, leftRect, null);
        }

        if (rightCursorBitmap != null) {
            int cursorWidth = getCursorWidth();
            rightRect.left = rightCursorX;
            rightRect.right = rightCursorX + cursorWidth;
            rightRect.top = getContentTop();
            rightRect.bottom = getContentBottom();
            canvas.drawBitmap(rightCursorBitmap, null, rightRect, null);
        }
    }

    public static Bitmap toBitmap(Drawable drawable) {
        if (drawable instanceof BitmapDrawable) {
            return ((BitmapDrawable) drawable).getBitmap();
        }
        return null;
    }

    private void drawMask(Canvas canvas) {
        if (maskPaint == null) {
            maskPaint = new Paint();
            maskPaint.setColor(0xa0000000);
        }

        // Both mask bands are inset 2dp from top and bottom, matching the thumbnail strip. In mode
        // 1 the bands run from the track start to the left cursor and from the right cursor to the
        // track end.
        if (maskMode == 0) {
            canvas.drawRect(leftCursorX, getContentTop() + dpToPx(2),
                    rightCursorX, getContentBottom() - dpToPx(2), maskPaint);
        } else if (maskMode == 1) {
            int left = getCursorWidth() + getPaddingLeft();
            int right = getTrackWidth() + getCursorWidth() + getPaddingLeft();
            canvas.drawRect(left, getContentTop() + dpToPx(2), leftCursorX, getContentBottom() - dpToPx(2), maskPaint);
            canvas.drawRect(rightCursorX, getContentTop() + dpToPx(2), right, getContentBottom() - dpToPx(2), maskPaint);
        }
    }

    private void loadCursorDrawables(Context context) {
        Resources resources = context.getApplicationContext().getResources();
        cursorNormal = resources.getDrawable(DrawableIds.durec_cut_rangebar_cursor_normal);
        cursorPressed = resources.getDrawable(DrawableIds.durec_cut_rangebar_cursor_press);
    }

    private void drawBorderLines(Canvas canvas) {
        if (linePaint == null) {
            linePaint = new Paint();
            linePaint.setColor(getResources().getColor(ColorRes.durec_colorPrimary));
            // The stroke is 1 pixel thinner than 2dp and each line is centered 1dp inside the
            // content edge.
            linePaint.setStrokeWidth(dpToPx(2) - 1);
            linePaint.setStyle(Paint.Style.STROKE);
            linePaint.setStrokeCap(Paint.Cap.SQUARE);
            linePaint.setAntiAlias(true);
        }

        // Top and bottom lines span the selected range and overhang each cursor edge by 1 pixel.
        canvas.drawLine(leftCursorX - 1, getContentTop() + dpToPx(1),
                rightCursorX + 1, getContentTop() + dpToPx(1), linePaint);
        canvas.drawLine(leftCursorX - 1, getContentBottom() - dpToPx(1),
                rightCursorX + 1, getContentBottom() - dpToPx(1), linePaint);
    }

    private void drawThumbnails(Canvas canvas) {
        int thumbnailCount = thumbnails.size();
        if (thumbnailCount == 0) {
            return;
        }
        // At most ten thumbnails are drawn, each a tenth of the track wide, left to right from the
        // track start; further bitmaps are kept but not shown. Example: a 960-pixel track gives
        // ten 96-pixel slices.
        int thumbnailMax = 10;
        int margin = 0;
        int itemWidth = getTrackWidth() / thumbnailMax;
        int left = getCursorWidth() + getPaddingLeft();
        for (int i = 0; i < Math.min(thumbnailCount, thumbnailMax); i ++) {
            Bitmap bitmap = thumbnails.get(i);
            int right = left + itemWidth;
            thumbRect.left = left;
            thumbRect.right = right;
            thumbRect.top = getContentTop() + dpToPx(2);
            thumbRect.bottom = getContentBottom() - dpToPx(2);
            // A bitmap that throws while drawing leaves its slice empty and the loop continues
            // with the next one.
            try {
                canvas.drawBitmap(bitmap, null, thumbRect, null);
            } catch (RuntimeException e) {
                // Ignore bitmaps that fail to draw.
            }
            left = right + margin;
        }
    }

    public void addThumbnail(Bitmap bmp) {
        if (bmp == null) {
            return;
        }
        thumbnails.add(bmp);
        // postInvalidate lets thumbnails be added from a thread other than the UI thread; null
        // bitmaps are ignored above.
        postInvalidate();
    }

    public void clearThumbnails() {
        thumbnails.clear();
        postInvalidate();
    }

    public Select getCursorStatus() {
        return cursorStatus;
    }

    /**
     * 获得选中滑块的Time
     */
    public int getSelectedCursorValue() {
        if (Select.LEFT.equals(cursorStatus)) {
            return getLeftCursorValue();
        } else if (Select.RIGHT.equals(cursorStatus)) {
            return getRightCursorValue();
        }
        // Returned when cursorStatus is NONE.
        return -1;
    }

    /**
     * 获得左侧滑块的Time
     */
    public int getLeftCursorValue() {
        return leftCursorValue;
    }

    public int getLeftCursorX() {
        return leftCursorX;
    }

    public int getMaskMode() {
        return maskMode;
    }

    // 最大值
    public int getMax() {
        // Narrowed to int; setMax only accepts int values, so the narrowing loses nothing for
        // those.
        return (int) max;
    }

    // 右侧滑块的值
    public int getRightCursorValue() {
        return rightCursorValue;
    }

    public int getRightCursorX() {
        return rightCursorX;
    }

    // 限制左滑块的位置，返回位置是否被修正
    private boolean clampLeftCursor() {
        boolean dirty = false;
        // segment is the pixel width of 1000 value units, the minimum gap between cursors.
        // Example: track 600, max 60000 gives 10 pixels. The track-start bound is checked last, so
        // it wins when the two bounds conflict.
        int segment = (int) ((getTrackWidth() * 1000L) / max);
        if (leftCursorX > rightCursorX - segment) {
            leftCursorX = rightCursorX - segment;
            dirty = true;
        }
        if (leftCursorX < getCursorWidth() + getPaddingLeft()) {
            leftCursorX = getCursorWidth() + getPaddingLeft();
            dirty = true;
        }
        return dirty;
    }

    private void clampLeftValue() {
        // 如果当前位置大于当前最大值,那么久重新设置当前位置
        if (leftCursorValue > rightCursorValue - 1000) {
            leftCursorValue = rightCursorValue - 1000;
        }
        if (leftCursorValue < 0) {
            leftCursorValue = 0;
        }
    }

    private void notifyLeftChanged(boolean fromUser) {
        for (OnCursorChangeListener listener : listeners) {
            listener.onLeftCursorChanged(this, leftCursorValue, fromUser);
        }
    }

    private void notifyRightChanged(boolean fromUser) {
        for (OnCursorChangeListener listener : listeners) {
            listener.onRightCursorChanged(this, rightCursorValue, fromUser);
        }
    }

    // 设置左侧滑块的值
    public void setLeftCursorValue(int leftCursorValue) {
        // If the pixel position had to be clamped, the value is recomputed from the clamped x so
        // the pair stays consistent before the value clamp; listeners always receive fromUser
        // false from here.
        this.leftCursorValue = leftCursorValue;
        this.leftCursorX = valueToX(leftCursorValue);
        if (clampLeftCursor()) {
            this.leftCursorValue = xToValue(leftCursorX);
        }
        clampLeftValue();
        notifyLeftChanged(false);
    }

    public void setMaskMode(int maskMode) {
        this.maskMode = maskMode;
        invalidate();
    }

    public void setMax(int max) {
        // Values below 1 become 1. Both cursors are scheduled to reset to 0 and max at the next
        // draw; no redraw is requested here.
        if (max < 1) {
            max = 1;
        }
        this.max = max;
        setPendingCursors(0, max);
    }

    // 设置右侧滑块的值
    public void setRightCursorValue(int rightCursorValue) {
        this.rightCursorValue = rightCursorValue;
        this.rightCursorX = valueToX(rightCursorValue);
        if (clampRightCursor()) {
            this.rightCursorValue = xToValue(rightCursorX);
        }
        clampRightValue();
        notifyRightChanged(false);
    }

    private boolean clampRightCursor() {
        boolean dirty = false;
        int segment = (int) ((getTrackWidth() * 1000L) / max);
        // Mirror of clampLeftCursor: at least one segment right of the left cursor and not past
        // the track end, with the track-end bound winning on conflict.
        if (rightCursorX < leftCursorX + segment) {
            rightCursorX = leftCursorX + segment;
            dirty = true;
        }
        if (rightCursorX > getTotalWidth() - getCursorWidth() - getPaddingRight()) {
            rightCursorX = getTotalWidth() - getCursorWidth() - getPaddingRight();
            dirty = true;
        }
        return dirty;
    }

    private void clampRightValue() {
        // The max bound is applied last and wins over the gap: with left 59500 and max 60000 the
        // right becomes 60000.
        if (rightCursorValue < leftCursorValue + 1000) {
            rightCursorValue = leftCursorValue + 1000;
        }
        if (rightCursorValue > max) {
            rightCursorValue = (int) max;
        }
    }

    /**
     * With NONE nothing changes and no redraw is posted.
     */
    public void setSelectedCursorValue(int value) {
        if (Select.LEFT.equals(cursorStatus)) {
            setLeftCursorValue(value);
        } else if (Select.RIGHT.equals(cursorStatus)){
            setRightCursorValue(value);
        } else {
            return;
        }

        postInvalidate();
    }

    /**
     * 设置下次绘制时应用的左侧滑块和右侧滑块的值
     */
    public void setPendingCursors(int leftCursorValue, int rightCursorValue) {
        // Only stores the values; they take effect in onDraw, so the caller must cause a redraw. A
        // value of -1 leaves that side unchanged.
        pendingLeftValue = leftCursorValue;
        pendingRightValue = rightCursorValue;
        hasPendingValues = true;
    }

    public void setCursorStatus(Select cursorStatus) {
        this.cursorStatus = cursorStatus;
        postInvalidate();
    }

    public void setInteraction(OnTouchEndListener interaction) {
        this.interaction = interaction;
    }

    public enum Select{
        LEFT, RIGHT, NONE
    }

    public interface OnCursorChangeListener {
        /**
         * The value arrives as long although the bar stores int; fromUser is true only when a drag
         * moved the cursor.
         */
        void onLeftCursorChanged(RangeSeekBar bar, long value, boolean fromUser);
        void onRightCursorChanged(RangeSeekBar bar, long value, boolean fromUser);
    }

    public interface OnTouchEndListener {
        void onTouchEnd();
    }
}
