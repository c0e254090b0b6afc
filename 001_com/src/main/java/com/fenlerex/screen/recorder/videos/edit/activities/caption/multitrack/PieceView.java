/*
 * Single-line, ellipsized text view that draws one caption piece as a coloured bar with a cursor
 * bitmap at each end. loadResources sets the cursor drawables, the cursor width and the padding
 * that keeps the text between the cursors. onDraw paints the text first, then the cursors and an
 * outline. Touches near either end switch that end's cursor between the normal and pressed
 * drawables. setBarColor swaps the background, as the long-press move does.
 */
package com.fenlerex.screen.recorder.videos.edit.activities.caption.multitrack;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.MotionEvent;

import androidx.annotation.ColorRes;
import androidx.core.content.ContextCompat;

import com.fenlerex.screen.recorder.videos.edit.activities.caption.font.AutoFitTextView;

import app.core.DimenRes;
import app.core.DrawableIds;

public class PieceView extends AutoFitTextView {

    /**
     * Width of each drawn cursor and part of the text inset on each side; loadResources replaces
     * this initial value.
     */
    private int slideWidth = 10 * 2; // 两边可滑动的宽度
    /**
     * Distance from each end within which a touch swaps that cursor drawable; it keeps its initial
     * value until setSlideWidth runs.
     */
    private int touchEdge = slideWidth * 2; // 判定为有效可拖动的区域
    private int padding;
    private Drawable normalCursor, pressedCursor;
    private Drawable leftCursor, rightCursor;
    private Rect cursorBounds;
    private Paint fillPaint;
    private Paint strokePaint;

    public PieceView(Context context) {
        super(context);
        initialize();
    }

    private void initialize() {
        loadResources(getContext());
        initPaints();
    }

    private void loadResources(Context context) {
        Resources res = context.getApplicationContext().getResources();
        normalCursor = res.getDrawable(DrawableIds.durec_cut_rangebar_cursor_press);
        pressedCursor = res.getDrawable(DrawableIds.durec_cut_rangebar_cursor_press);
        slideWidth = context.getResources().getDimensionPixelOffset(DimenRes.durec_caption_multi_track_piece_slide_width);
        padding = context.getResources().getDimensionPixelOffset(DimenRes.durec_caption_multi_track_piece_padding);
        leftCursor = rightCursor = normalCursor;
        cursorBounds = new Rect();
        setBarColor(app.core.ColorRes.durec_caption_piece_normal_bg_color);
        setFitMode(16);
        // Text is inset by the cursor width plus padding on both sides, so it is never drawn under
        // a cursor.
        setPadding(slideWidth + padding, padding, slideWidth + padding, padding);
        setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
        setMaxLines(1);
        setEllipsize(TextUtils.TruncateAt.END);
    }

    /**
     * Returns null for any drawable that is not a BitmapDrawable, so onDraw depends on the cursor
     * resources being bitmap-backed.
     */
    public static Bitmap toBitmap(Drawable drawable) {
        if (drawable instanceof BitmapDrawable) {
            return ((BitmapDrawable) drawable).getBitmap();
        }
        return null;
    }

    private void initPaints() {
        fillPaint = new Paint();
        fillPaint.setAntiAlias(true);
        fillPaint.setStyle(Paint.Style.FILL);
        strokePaint = new Paint();
        strokePaint.setAntiAlias(true);
        strokePaint.setStrokeWidth(1);
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setColor(0);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int totalW = getWidth();
        int totalH = getHeight();
        // Each cursor covers the full height and slideWidth pixels at its end. cursorBounds is
        // reused for both to avoid allocating during draw.
        int leftCursorRight = slideWidth;
        int rightCursorLeft = getWidth() - slideWidth;
        cursorBounds.left = 0;
        cursorBounds.top = 0;
        cursorBounds.right = leftCursorRight;
        cursorBounds.bottom = totalH;
        canvas.drawBitmap(toBitmap(leftCursor), null, cursorBounds, fillPaint);
        cursorBounds.left = rightCursorLeft;
        cursorBounds.top = 0;
        cursorBounds.right = totalW;
        cursorBounds.bottom = totalH;
        canvas.drawBitmap(toBitmap(rightCursor), null, cursorBounds, fillPaint);
        canvas.drawRect(0, 0, totalW, totalH, strokePaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getAction();
        float x = event.getX();
        switch (action) {
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_POINTER_UP:
            case MotionEvent.ACTION_CANCEL:
                // Only one end is updated per event, the left checked first; a touch in the middle
                // changes neither cursor.
                if (x < touchEdge) {
                    leftCursor = normalCursor;
                } else if (x > getWidth() - touchEdge) {
                    rightCursor = normalCursor;
                }
                break;
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_POINTER_DOWN:
                if (x < touchEdge) {
                    leftCursor = pressedCursor;
                } else if (x > getWidth() - touchEdge) {
                    rightCursor = pressedCursor;
                }
                break;
        }
        // The event still passes to the text view's own handling after the cursor swap.
        return super.onTouchEvent(event);
    }

    /**
     * Takes a color resource id, not a color value, and resolves it through the view's context.
     */
    public void setBarColor(@ColorRes int color) {
        setBackgroundColor(ContextCompat.getColor(getContext(), color));
        invalidate();
    }

    public void setSlideWidth(int slideWidth) {
        // The argument is the total handle width: each cursor gets half and the touch zone gets
        // the whole. Example: 40 gives 20 px cursors, a 40 px touch zone at each end and 20 px
        // plus padding of text inset.
        this.slideWidth = slideWidth / 2;
        this.touchEdge = slideWidth;
        setPadding(this.slideWidth + padding, padding, this.slideWidth + padding, padding);
    }
}
