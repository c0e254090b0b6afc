/*
 * Draws a vertical range selector made of two horizontal lines, each with a centred slider bitmap,
 * plus a translucent mask over the area above the top line and below the bottom line. topLineY and
 * bottomLineY are the shared state. Touch drags, setRange and the single-line setters all clamp
 * them to lie within 0..scopeHeight and at least a minimum gap apart, and every change is reported
 * to the OnRangeChangeListener with fromUser true. Each slider is drawn and hit-tested only while
 * it is enabled. setScopeHeight must come before setting lines, since the bottom line is capped at
 * it and scopeHeight starts at 0.
 */
package com.fenlerex.screen.recorder.picture.ui;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import app.core.DrawableIds;

public class RangeSeekBar extends View {
    /**
     * Upper bound that the setters apply to bottomLineY. While it is 0, any bottom line set
     * through them becomes 0.
     */
    private int scopeHeight = 0;
    private int topLineY; //顶部line的y坐标
    private int bottomLineY; //底部line的y坐标

    private int touchedSlider = 0; //被触发的滑块, 0表示没有， 1表示上面的，2表示下面的
    private OnRangeChangeListener listener;
    private Paint sliderPaint;
    private Paint paint;
    private boolean topSliderEnabled;
    private boolean bottomSliderEnabled;

    private Bitmap topSliderNormal; //上滑块，普通状态
    private Bitmap topSliderPressed; //上滑块，按压状态
    private Bitmap bottomSliderNormal; //下滑块，普通状态
    private Bitmap bottomSliderPressed; //下滑块，按压状态
    private Bitmap lineBitmap;
    private RectF lineRect;

    private Paint maskPaint;
    private RectF topMaskRect;
    private RectF bottomMaskRect;

    private int lineHeight = 0;
    private int minBitmapHeight = 0;
    private int maskColor = 0xB3000000;
    private int maskMargin = 0;


    public RangeSeekBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RangeSeekBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        loadBitmaps(context);
    }

    private void loadBitmaps(Context context) {
        Resources resources = context.getResources();
        topSliderNormal = BitmapFactory.decodeResource(resources, DrawableIds.durec_stitch_top_slider_normal, null);
        topSliderPressed = BitmapFactory.decodeResource(resources, DrawableIds.durec_stitch_top_slider_press, null);
        bottomSliderNormal = BitmapFactory.decodeResource(resources, DrawableIds.durec_stitch_bottom_slider_normal, null);
        bottomSliderPressed = BitmapFactory.decodeResource(resources, DrawableIds.durec_stitch_bottom_slider_press, null);
        lineBitmap = BitmapFactory.decodeResource(resources, DrawableIds.durec_stitch_line, null);
    }

    /**
     * Uses the system display metrics rather than this view's context and truncates the result;
     * for example, at density 2.75, 10 dp gives 27 px.
     */
    public static int dpToPx(int dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, Resources.getSystem().getDisplayMetrics());
    }

    /**
     * Here and in the other lazy getters, zero means "not yet computed". The stored height is one
     * pixel more than 1 dp, and drawLine subtracts that pixel again, so the drawn line is
     * dpToPx(1) tall.
     */
    private int getLineHeight() {
        if (lineHeight == 0) {
            lineHeight = dpToPx(1) + 1;
        }
        return lineHeight;
    }

    private int getMaskLeftOrRightMargin() {
        if (maskMargin == 0) {
            maskMargin = dpToPx(10);
        }
        return maskMargin;
    }

    /**
     * Both slider sizes come from the top normal bitmap, and the hit testing and placement of all
     * four slider bitmaps use them.
     */
    private int getSlideWidth() {
        return topSliderNormal.getWidth();
    }

    private int getSliderHeight() {
        return topSliderNormal.getHeight();
    }

    /**
     * Stretches lineBitmap into a rect spanning the width. The top line extends down from topLineY
     * and the bottom line extends up to bottomLineY, so both stay inside the selected range. left
     * and right are set only when the rect is first created, from the width at that draw.
     */
    private void drawLine(Canvas canvas, boolean isTop) {
        if (paint == null) {
            paint = new Paint();
        }
        if (lineRect == null) {
            lineRect = new RectF();
            lineRect.left = 0;
            lineRect.right = getWidth();
        }
        if (isTop) {
            lineRect.top = topLineY;
            lineRect.bottom = lineRect.top + (getLineHeight() - 1);
        } else {
            lineRect.bottom = bottomLineY;
            lineRect.top = lineRect.bottom - (getLineHeight() - 1);
        }

        canvas.drawBitmap(lineBitmap, null, lineRect, paint);
    }

    /**
     * The top mask runs from one pixel above the view down to the top line, and the bottom mask
     * from the bottom line to the view's height. Both are inset by 10 dp on the left and right,
     * and only the one requested is drawn.
     */
    private void drawMask(Canvas canvas, boolean isTop) {
        if (maskPaint == null) {
            maskPaint = new Paint();
            maskPaint.setStyle(Paint.Style.FILL);
            maskPaint.setColor(maskColor);
        }

        if (topMaskRect == null) {
            topMaskRect = new RectF();
            topMaskRect.left = getMaskLeftOrRightMargin();
            topMaskRect.right = getWidth() - getMaskLeftOrRightMargin();
        }
        topMaskRect.top = -1;
        topMaskRect.bottom = topLineY;

        if (bottomMaskRect == null) {
            bottomMaskRect = new RectF();
            bottomMaskRect.left = getMaskLeftOrRightMargin();
            bottomMaskRect.right = getWidth() - getMaskLeftOrRightMargin();
        }
        bottomMaskRect.top = bottomLineY;
        bottomMaskRect.bottom = getHeight();

        if (isTop) {
            canvas.drawRect(topMaskRect, maskPaint);
        } else {
            canvas.drawRect(bottomMaskRect, maskPaint);
        }
    }

    /**
     * Sliders are centred horizontally. The top one hangs below its line, starting one pixel above
     * it; the bottom one sits above its line, ending one pixel below it. The pressed bitmap is
     * used while that slider is being dragged.
     */
    private void drawSlider(Canvas canvas, boolean isTop) {
        if (sliderPaint == null) {
            sliderPaint = new Paint();
        }

        if (isTop) {
            if (touchedSlider == 1) {
                canvas.drawBitmap(topSliderPressed, (getWidth() - getSlideWidth()) / 2, topLineY - 1, sliderPaint);
            } else {
                canvas.drawBitmap(topSliderNormal, (getWidth() - getSlideWidth()) / 2, topLineY - 1, sliderPaint);
            }
        } else {
            if (touchedSlider == 2) {
                canvas.drawBitmap(bottomSliderPressed, (getWidth() - getSlideWidth()) / 2, bottomLineY - getSliderHeight() + 1, sliderPaint);
            } else {
                canvas.drawBitmap(bottomSliderNormal, (getWidth() - getSlideWidth()) / 2, bottomLineY - getSliderHeight() + 1, sliderPaint);
            }
        }
    }

    /**
     * Both bounds are exclusive.
     */
    public static boolean isInRange(int value, int min, int max) {
        return (value > min && value < max);
    }

    /**
     * Returns 1 for the top slider, 2 for the bottom one and 0 for none. Each zone reaches twice
     * the slider height into the selection and one height outside it; with height 40 and topLineY
     * 100, the top zone is y 61..179. Where zones overlap, a touch in the upper half checks the
     * bottom slider first and a touch in the lower half checks the top one first.
     */
    private int hitTestSlider(int x, int y) {
        if (y < getHeight() / 2) { //触发其中一个滑块后，另一个滑块就不再接受事件了
            //点击在上半部分时，优先检查下面的滑块
            if (bottomSliderEnabled && isInRange(y, bottomLineY - getSliderHeight() * 2, bottomLineY + getSliderHeight())) {
                return 2;
            }
            if (topSliderEnabled && isInRange(y, topLineY - getSliderHeight(), topLineY + getSliderHeight() * 2)) {
                return 1;
            }
        } else {
            //点击在下半部分时，优先检查上面的滑块
            if (topSliderEnabled && isInRange(y, topLineY - getSliderHeight(), topLineY + getSliderHeight() * 2)) {
                return 1;
            }
            if (bottomSliderEnabled && isInRange(y, bottomLineY - getSliderHeight() * 2, bottomLineY + getSliderHeight())) {
                return 2;
            }
        }
        return 0;
    }

    /**
     * Clamps in this order: top floored at 0, bottom capped at scopeHeight, top pushed up to keep
     * more than the minimum gap, then top floored again. With a 90 px minimum and scopeHeight
     * 1000, setRange(950, 1200) yields top 909 and bottom 1000. When scopeHeight is under the
     * minimum, the final floor leaves a smaller gap.
     */
    public void setRange(int topLineY, int bottomLineY) {
        this.topLineY = topLineY;
        this.bottomLineY = bottomLineY;
        if (this.topLineY < 0) {
            this.topLineY = 0;
        }
        if (this.bottomLineY >= scopeHeight) {
            this.bottomLineY = scopeHeight;
        }
        if (this.topLineY >= this.bottomLineY - getMinBitmapHeight()) {
            this.topLineY = this.bottomLineY - getMinBitmapHeight() - 1;
        }
        if (this.topLineY < 0) {
            this.topLineY = 0;
        }
        if (listener != null) {
            listener.onTopLineChanged(this, this.topLineY, true);
            listener.onBottomLineChanged(this, this.bottomLineY, true);
        }
    }

    /**
     * Keeps topLineY at least minimum+1 pixels above the current bottom line, then floors it at 0.
     * Every drag move of the top slider comes through here.
     */
    public void setTopLineY(int topLineY) {
        this.topLineY = topLineY;
        if (this.topLineY >= bottomLineY - getMinBitmapHeight()) {
            this.topLineY = bottomLineY - getMinBitmapHeight() - 1;
        }
        if (this.topLineY < 0) {
            this.topLineY = 0;
        }
        if (listener != null) {
            listener.onTopLineChanged(this, this.topLineY, true);
        }
    }

    /**
     * Pushes bottomLineY to at least minimum+1 pixels below the top line, then caps it at
     * scopeHeight, so the cap wins when both rules apply.
     */
    public void setBottomLineY(int bottomLineY) {
        this.bottomLineY = bottomLineY;
        if (this.bottomLineY < topLineY + getMinBitmapHeight()) {
            this.bottomLineY = topLineY + getMinBitmapHeight() + 1;
        }
        if (this.bottomLineY >= scopeHeight) {
            this.bottomLineY = scopeHeight;
        }
        if (listener != null) {
            listener.onBottomLineChanged(this, this.bottomLineY, true);
        }
    }

    /**
     * A new size resets only the bottom line, to the new height; scopeHeight and the top line keep
     * their values.
     */
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        this.bottomLineY = h;
    }

    @Override
    public void onDraw(Canvas canvas) {
        if (topSliderEnabled) {
            drawLine(canvas, true);
            drawSlider(canvas, true);
            drawMask(canvas, true);
        }
        if (bottomSliderEnabled) {
            drawLine(canvas, false);
            drawSlider(canvas, false);
            drawMask(canvas, false);
        }
        invalidate();
    }

    @Override
    public boolean onTouchEvent(final MotionEvent event) {
        float x = event.getX(); //触点X
        float y = event.getY(); //触点Y
        int action = event.getAction();
        switch (action) {
            // The slider is chosen once, on the down event, and kept for the whole gesture, so a
            // drag never switches to the other slider. Asking the parent not to intercept keeps a
            // scrolling parent from taking the moves.
            case MotionEvent.ACTION_DOWN: {
                touchedSlider = hitTestSlider((int) x, (int) y);
                if (touchedSlider != 0) { //点中了滑块
                    getParent().requestDisallowInterceptTouchEvent(true);

                    if (listener != null) {
                        listener.onTrackingTouch(touchedSlider == 1, true);
                    }
                }
                break;
            }
            case MotionEvent.ACTION_MOVE: {
                // These offsets keep the finger at the slider's vertical middle: the top slider
                // hangs below its line and the bottom one sits above it, hence minus and plus half
                // the slider height.
                if (touchedSlider == 1) { //滑动的是上滑块
                    setTopLineY((int) (y - getSliderHeight() / 2));
                } else if (touchedSlider == 2) { //滑动的是下滑块
                    setBottomLineY((int) (y + getSliderHeight() / 2));
                }
                break;
            }
            // Up and cancel end tracking the same way, reporting the end only if a slider was
            // held.
            case MotionEvent.ACTION_UP:
                if (listener != null && touchedSlider != 0) {
                    listener.onTrackingTouch(touchedSlider == 1, false);
                }
                touchedSlider = 0;
                getParent().requestDisallowInterceptTouchEvent(false);
                break;
            case MotionEvent.ACTION_CANCEL:
                if (listener != null && touchedSlider != 0) {
                    listener.onTrackingTouch(touchedSlider == 1, false);
                }
                touchedSlider = 0;
                getParent().requestDisallowInterceptTouchEvent(false);
                break;
        }
        // Returning true for every event keeps the rest of the gesture coming to this view, even
        // when the down missed both sliders.
        return true;
    }

    public void setScopeHeight(int scopeHeight) {
        this.scopeHeight = scopeHeight;
    }

    /**
     * A disabled slider is neither drawn nor hit-tested, but its line position is kept and still
     * limits the other line in the setters.
     */
    public void setTopSliderEnable(boolean topSliderEnable) {
        this.topSliderEnabled = topSliderEnable;
        invalidate();
    }

    public void setBottomSliderEnable(boolean bottomSliderEnable) {
        this.bottomSliderEnabled = bottomSliderEnable;
        invalidate();
    }

    public void setOnSeekBarChangeListener(OnRangeChangeListener listener) {
        this.listener = listener;
    }

    public void setMaskColor(int maskColor) {
        this.maskColor = maskColor;
    }

    /**
     * A 30 dp minimum gap between the lines, applied by all three setters.
     */
    private int getMinBitmapHeight() {
        if (minBitmapHeight == 0) {
            minBitmapHeight = dpToPx(30);
        }
        return minBitmapHeight;
    }

    public interface OnRangeChangeListener {
        void onTopLineChanged(RangeSeekBar seekBar, int newTopLinePos, boolean fromUser);

        void onBottomLineChanged(RangeSeekBar seekBar, int newBottomLinePos, boolean fromUser);

        void onTrackingTouch(boolean isTopSlider, boolean startTracking);
    }
}
