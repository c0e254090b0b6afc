/*
 * Shrinks a caption sample's text size until it fits the view, and refits whenever the view is
 * resized or its text changes. init sets the starting size and the lower limit. fitText steps the
 * size down one pixel at a time against the padded area. onSizeChanged and onTextChanged decide
 * when fitText runs. setFitMode only changes which dimensions later fits check.
 */
package com.fenlerex.screen.recorder.videos.edit.activities.caption.font;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.Rect;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;

import androidx.annotation.Nullable;

import com.fenlerex.screen.recorder.ui.FontTextView;

import app.core.DimenRes;

public class AutoFitTextView extends FontTextView {
    /**
     * Lower bound in pixels for the search. The 75 below becomes the starting size whenever the
     * styled size is smaller than it.
     */
    private static float MIN_TEXT_SIZE = 5f;
    private static float DEFAULT_TEXT_SIZE = 75f;
    private float fitTextSize;
    private float minTextSize;
    private int fitMode;
    private TextPaint paint;

    public AutoFitTextView(Context context) {
        this(context, null);
    }

    public AutoFitTextView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AutoFitTextView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        // The default combines both flags, so it does not equal CENTER_VERTICAL, and fits check
        // width as well as height.
        fitMode = Gravity.CENTER_VERTICAL | Gravity.CENTER_HORIZONTAL;
        paint = new TextPaint();
        fitTextSize = getTextSize();
        // 如果设置的字体大小小于默认大小，则使用默认大小，之后根据宽高进行调整
        if (fitTextSize < DEFAULT_TEXT_SIZE) {
            fitTextSize = DEFAULT_TEXT_SIZE;
        }
        minTextSize = MIN_TEXT_SIZE;
    }

    private void fitText(String text, int viewWidth, int viewHeight) {
        if (viewWidth <= 0 || viewHeight <= 0) {
            return;
        }
        paint.set(getPaint());
        int horizontalSpace = getResources().getDimensionPixelOffset(DimenRes.durec_caption_typeface_edgeSpace_horizontal);
        // Edge space is removed from both sides on top of padding. For example, a 300 px view with
        // 10 px padding per side and 8 px edge space leaves 264 px.
        int availableWidth = viewWidth - getPaddingLeft() - getPaddingRight() - 2 * horizontalSpace;
        int availableHeight = viewHeight - getPaddingTop() - getPaddingBottom();

        float trySize = fitTextSize;
        paint.setTextSize(trySize);
        Rect bounds = new Rect();
        // The search only goes down from fitTextSize. If 75 px text is 300 px wide against 264 px
        // available, the size drops until the bounds fit or it reaches 5 px.
        while (trySize > minTextSize) {
            paint.getTextBounds(text, 0, text.length(), bounds);
            int textWidth = bounds.width();
            Paint.FontMetrics fontMetrics = paint.getFontMetrics();
            // Height uses top and bottom rather than ascent and descent, leaving room for the
            // tallest possible glyphs.
            int textHeight = (int) (fontMetrics.bottom - fontMetrics.top);

            boolean match = fitMode == Gravity.CENTER_VERTICAL ? textHeight < availableHeight
                    : textWidth < availableWidth && textHeight < availableHeight;
            if (match) {
                break;
            }
            trySize -= 1;
            if(trySize <= minTextSize) {
                trySize = minTextSize;
                break;
            }
            paint.setTextSize(trySize);
        }
        setTextSize(TypedValue.COMPLEX_UNIT_PX, trySize);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // In vertical-only mode a width change cannot alter the result, so only a height change
        // triggers a refit.
        if (fitMode == Gravity.CENTER_VERTICAL) {
            if(h != oldh) {
                fitText(getText().toString(), w, h);
            }
        } else {
            if(w != oldw || h != oldh) {
                fitText(getText().toString(), w, h);
            }
        }
    }

    @Override
    protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
        super.onTextChanged(text, start, lengthBefore, lengthAfter);
        fitText(text.toString(), getWidth(), getHeight());
    }

    public void setFitMode(int fitMode) {
        this.fitMode = fitMode;
    }
}
