/*
 * A horizontal color strip. onSizeChanged paints one rectangle per color from an array resource
 * into a bitmap, and touches read the color back from that bitmap at the touch x. Picked colors go
 * to a ColorPickListener: picked on every event, ended on release. Raw clamped touch positions go
 * to a PressDownListener, which CaptionPickerPanel uses to move its preview bubble. An optional
 * cursor circle filled with the selected color is drawn at cursorX. setColor before the first
 * layout only stores the color; the cursor is placed, and the listener told, once the bitmap
 * exists.
 */
package com.fenlerex.screen.recorder.videos.edit.activities.caption;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import app.core.ArrayIds;
import app.core.ColorRes;
import app.core.DimenRes;

import com.fenlerex.screen.recorder.utils.RecorderLog;

public class ColorView extends View {
    private int colorCount;
    private int[] colors;

    private Rect selectedRect;
    private Bitmap colorBitmap;
    private Canvas bitmapCanvas;
    private Paint bitmapPaint;
    private Paint cursorPaint;

    /**
     * Half the view height. Swatch centers run from edgeInset to the view width minus edgeInset.
     */
    private int edgeInset;
    private int innerRadius;
    private int touchX;
    /**
     * Cursor center in view coordinates; adding offsetX converts bitmap x to view x.
     */
    private float cursorX;
    private float offsetX;

    private int selectedColor;
    private float itemWidth;
    private Rect[] colorRects;
    private int borderWidth;
    private int borderColor;
    private Paint primaryPaint;

    private boolean showCursor = false;
    private ColorPickListener colorPickListener;
    private PressDownListener pressDownListener;

    public interface ColorPickListener {
        void onColorPicked(int color, boolean fromUser);

        void onColorPickEnded(int color, boolean fromUser);
    }

    public interface PressDownListener {
        void onPressDown(int x, int y);

        void onPressMove(int x, int y);

        void onPressUp(int x, int y);
    }

    public ColorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaints(context);
    }

    private void drawBorder(Canvas canvas, Rect box) {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(borderColor);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(1f);
        canvas.drawRect(box, paint);
    }

    /**
     * The filled disc has radius height/2 minus borderWidth/3, and the stroked ring has radius
     * innerRadius plus twice borderWidth/3, both in integer math. For example, borderWidth 6 gives
     * 2 and 4.
     */
    private void drawCursor(Canvas canvas) {
        int outerRadius = getHeight() / 2;
        primaryPaint.setColor(selectedColor);
        canvas.drawCircle(cursorX, outerRadius, outerRadius - borderWidth / 3, primaryPaint);
        cursorPaint.setColor(borderColor);
        canvas.drawCircle(cursorX, outerRadius, innerRadius + borderWidth / 3 * 2, cursorPaint);
    }

    /**
     * Returns the view-space center of the matching swatch by adding offsetX to its bitmap center;
     * if the color appears twice, the last match wins. With no match it returns colorCount - 1
     * unchanged.
     */
    private float findCursorX(int rgb) {
        float defaultX = colorCount - 1;
        for (int i = 0; i < colorCount; i++) {
            if (rgb == colors[i]) {
                defaultX = (colorRects[i].left + colorRects[i].right) / 2 + offsetX;
            }
        }
        return defaultX;
    }

    private void initPaints(Context context) {
        Resources resources = getResources();
        borderWidth = resources.getDimensionPixelSize(DimenRes.color_view_cursor_border_width);

        primaryPaint = new Paint();
        primaryPaint.setColor(getResources().getColor(ColorRes.durec_colorPrimary));
        borderColor = resources.getColor(ColorRes.durec_gray_bright_dark);

        cursorPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        cursorPaint.setColor(getResources().getColor(ColorRes.durec_cloud_video_item_disabled_color));
        cursorPaint.setStrokeWidth(borderWidth);
        cursorPaint.setStyle(Paint.Style.STROKE);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if (bitmapPaint == null) {
            bitmapPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        }
        // The bitmap is shifted right by offsetX, so bitmap x plus offsetX gives view x, the
        // mapping findCursorX and onTouchEvent rely on.
        canvas.drawBitmap(colorBitmap, offsetX, borderWidth, bitmapPaint);

        if (selectedRect != null) {
            // The border is stroked into the swatch bitmap itself, around the white swatch, so it
            // becomes part of the image drawn on later frames.
            drawBorder(bitmapCanvas, selectedRect);
        }
        if (showCursor) {
            drawCursor(canvas);
        }
    }

    @Override
    protected void onSizeChanged(int width, int height, int oldw, int oldh) {
        if (width != 0 && height != 0) {
            // The bitmap and swatch geometry are built from the first non-zero size and rebuilt
            // whenever the size changes.
            if (colorBitmap == null || width != oldw || height != oldh) {
                // Worked example: a 660×60 view with borderWidth 6 and 12 colors gives edgeInset
                // 30, innerRadius 24, itemWidth 600/11 ≈ 54.5 and offsetX ≈ 2.7. Swatch i is then
                // centered at 30 + i × 54.5 in the view, the first at 30 and the last at 630, and
                // the bitmap is 654×48.
                edgeInset = height / 2;
                innerRadius = edgeInset - borderWidth;
                touchX = edgeInset;

                colors = getResources().getIntArray(ArrayIds.dugif_color_picker_array);
                colorCount = colors.length;
                // Requires at least two colors; a single color makes the divisor zero.
                itemWidth = (width - edgeInset * 2f) / (colorCount - 1f);
                offsetX = edgeInset - itemWidth / 2f;

                int bitmapWidth = (int) (width - offsetX * 2);
                colorBitmap = Bitmap.createBitmap(bitmapWidth, innerRadius * 2, Bitmap.Config.ARGB_8888);

                bitmapCanvas = new Canvas(colorBitmap);
                Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
                colorRects = new Rect[colorCount];
                for (int i = 0; i < colorCount; i++) {
                    paint.setColor(colors[i]);
                    // The last swatch stretches to the bitmap width minus borderWidth instead of
                    // ending at a multiple of itemWidth.
                    if (i == colorCount - 1) {
                        colorRects[i] = new Rect((int) (i * itemWidth), 0, colorBitmap.getWidth() - borderWidth, innerRadius * 2);
                        bitmapCanvas.drawRect(colorRects[i], paint);
                    } else {
                        colorRects[i] = new Rect((int) (i * itemWidth), 0, (int) ((i + 1) * itemWidth), innerRadius * 2);
                        bitmapCanvas.drawRect(colorRects[i], paint);
                    }
                    if (colors[i] == Color.WHITE) {
                        selectedRect = colorRects[i];
                    }
                }
                // Reports the current selection with fromUser false, so listeners get a color
                // after every rebuild. Before any setColor call, that color is 0.
                cursorX = findCursorX(selectedColor);
                if (colorPickListener != null) {
                    colorPickListener.onColorPicked(selectedColor, false);
                    colorPickListener.onColorPickEnded(selectedColor, false);
                }
            }
            invalidate();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int touchY = (int) event.getY();
        touchX = (int) event.getX();
        // x is clamped to the first and last swatch centers, which keeps the pixel lookup inside
        // the bitmap. y is clamped to the bitmap height but is only passed to the press listener.
        if (touchX < edgeInset) {
            touchX = edgeInset;
        }
        if (touchX >= getWidth() - edgeInset) {
            touchX = getWidth() - edgeInset;
        }
        if (touchY < 0) {
            touchY = 0;
        }
        if (touchY >= colorBitmap.getHeight()) {
            touchY = colorBitmap.getHeight() - 1;
        }
        cursorX = touchX;
        Log.d("ColorView", "onTouchEvent: bitmap w = " + bitmapCanvas.getWidth());
        Log.d("ColorView", "onTouchEvent: x = " + touchX);

        if (pressDownListener != null) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    pressDownListener.onPressDown(touchX, touchY);
                    break;
                case MotionEvent.ACTION_MOVE:
                    pressDownListener.onPressMove(touchX, touchY);
                    break;
                default:
                    pressDownListener.onPressUp(touchX, touchY);
                    break;
            }
        }

        // Samples the bitmap at the touch x shifted into bitmap space, on row edgeInset, which is
        // half the view height. For example, touchX 630 reads column ≈ 627 of the 654-px bitmap.
        int pixel = colorBitmap.getPixel((int) (touchX - offsetX), edgeInset);
        RecorderLog.logInfo("ColorView", "You select color is:" + pixel);
        selectedColor = pixel;
        if (colorPickListener != null) {
            colorPickListener.onColorPicked(pixel, true);
            // onColorPicked fires on down and on every move; onColorPickEnded fires only on up or
            // cancel.
            if (event.getAction() == MotionEvent.ACTION_CANCEL
                    || event.getAction() == MotionEvent.ACTION_UP) {
                colorPickListener.onColorPickEnded(pixel, true);
            }
        }
        postInvalidate();
        return true;
    }

    /**
     * Moves the cursor to the matching swatch and reports the color with fromUser false, but only
     * once the swatches exist; before that it just stores the color.
     */
    public void setColor(int color) {
        selectedColor = color;
        if (colors != null) {
            cursorX = findCursorX(color);
            if (colorPickListener != null) {
                colorPickListener.onColorPicked(selectedColor, false);
                colorPickListener.onColorPickEnded(selectedColor, false);
            }
        }
        invalidate();
    }

    public void setOnColorPickListener(ColorPickListener colorPickListener) {
        this.colorPickListener = colorPickListener;
    }

    public void setOnPressDownListener(PressDownListener listener) {
        pressDownListener = listener;
    }

    public void setShowCursor(boolean enable) {
        showCursor = enable;
    }
}
