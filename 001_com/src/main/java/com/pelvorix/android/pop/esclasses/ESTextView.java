/*
 * Text view that lays out three strings on one line: the first in the left third, the second after
 * it, and the third pushed to the right edge, using runs of spaces measured with the view's paint.
 * setTexts stores the strings and forces a rebuild. onDraw rebuilds the padded string whenever the
 * available width differs from the last one it was built for, and buildPaddedText uses
 * truncateText to cut a segment that does not fit. In right-to-left locales the outer strings
 * trade places.
 */
package com.pelvorix.android.pop.esclasses;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

public class ESTextView extends AppCompatTextView {
    private String leftText;
    private String centerText;
    private String rightText;

    private int lastWidth = 0;

    private boolean needsUpdate = false;

    public ESTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    private String buildPaddedText(int measuredWidth) {
        Paint textPaint = getPaint();
        int leftTextWidth = 0;
        if(leftText != null){
            leftTextWidth = (int) textPaint.measureText(leftText);
        }
        int centerTextWidth = 0;
        if(centerText != null){
            centerTextWidth = (int) textPaint.measureText(centerText);
        }
        int rightTextWidth = 0;
        if(rightText != null){
            rightTextWidth = (int) textPaint.measureText(rightText);
        }

        // With no center or right text, the left text is shown unchanged; null strings count as
        // zero width.
        if (centerTextWidth == 0 && rightTextWidth == 0) {
            return leftText;
        }

        // In right-to-left locales the left and right texts swap places, so their widths swap too.
        if (LocaleHelper.isRtl()) {
            int swapWidth = leftTextWidth;
            leftTextWidth = rightTextWidth;
            rightTextWidth = swapWidth;
        }

        int spaceWidth = (int) textPaint.measureText(" ");
        int w = measuredWidth;
        int leftRegionEnd = w / 3;
        String truncated = null;

        StringBuilder textBuilder = new StringBuilder();

        // Spaces fill from the end of the left text to a third of the width, less one pixel. For
        // width 300, left text 40 wide and spaces 5 wide, that gives 59 / 5 = 11 spaces. If no
        // space fits, the segment is truncated instead.
        int spaceEndPos = leftRegionEnd - leftTextWidth - 1;
        int cntSpace = spaceEndPos / spaceWidth;
        if (cntSpace > 0) {
            if (LocaleHelper.isRtl()) {
                textBuilder.append(rightText);
            } else {
                textBuilder.append(leftText);
            }
            for (int spaceCount = 0; spaceCount < cntSpace; spaceCount++) {
                textBuilder.append(' ');
            }
        }else {
            if (LocaleHelper.isRtl()) {
                truncated = truncateText(rightText, leftRegionEnd, leftTextWidth);
                textBuilder.append(truncated);
                textBuilder.append(' ');
            }else {
                truncated = truncateText(leftText, leftRegionEnd, leftTextWidth);
                textBuilder.append(truncated);
                textBuilder.append(' ');
            }
        }

        textBuilder.append(' ').append(centerText).append(' ');

        // Width left over for the right-hand segment
        int rightRegionWidth = w - (int) textPaint.measureText(textBuilder.toString());

        int rightSpaceEndPos = rightRegionWidth - rightTextWidth - 1;
        int rightCntSpace = rightSpaceEndPos / spaceWidth;
        if (rightCntSpace > 0) {

            for (int spaceCount = 0; spaceCount < rightCntSpace; spaceCount++) {
                textBuilder.append(' ');
            }
            if (LocaleHelper.isRtl()) {
                textBuilder.append(leftText);
            }else {
                textBuilder.append(rightText);
            }

        } else {
            if (LocaleHelper.isRtl()) {
                truncated = truncateText(leftText, rightRegionWidth, rightTextWidth);
                textBuilder.append(truncated);
                textBuilder.append(' ');
            } else {
                truncated = truncateText(rightText, rightRegionWidth, rightTextWidth);
                textBuilder.append(truncated);
                textBuilder.append(' ');
            }

        }

        String newStr = textBuilder.toString();

        return newStr;
    }

    private String truncateText(String text, int maxWidth, int textWidth) {
        String newStr;
        if (textWidth > maxWidth) {
            int cntChar = text.length();
            // The cut length assumes an average character width. Ten characters 150 wide in a
            // 100-wide region give 100 / 15 = 6, minus 2, so 4 characters plus "...". A negative
            // or too-long length makes substring throw, and the whole text is kept.
            int width = maxWidth / (textWidth / cntChar);
            width -= 2;
            try {
                newStr = text.substring(0, width) + "...";
            } catch (Exception e) {
                newStr = text;
            }
        } else {
            newStr = text;
        }
        return newStr;
    }

    public void setTexts(String leftText, String centerText, String rightText) {
        // Ellipsizing is turned off so the padded line is not cut. lastWidth is reset so the next
        // draw rebuilds even at the same width.
        setEllipsize(null);
        this.leftText = leftText;
        this.centerText = centerText;
        this.rightText = rightText;
        lastWidth = 0;
        needsUpdate = true;
        invalidate();
    }

    @Override
    public void onDraw(Canvas canvas) {
        if (needsUpdate) {
            int measuredWidth = getWidth();
            if (measuredWidth != lastWidth) {
                try {
                    int pl = getPaddingLeft();
                    int pr = getPaddingRight();
                    // Horizontal padding is removed so the layout fits the text area. Any
                    // exception while building falls back to the three texts joined by two spaces.
                    String paddedText = buildPaddedText(measuredWidth - pl - pr);
                    setText(paddedText);
                } catch (Exception e) {
                    setText(leftText + "  " + centerText + "  " + rightText);
                }
                lastWidth = measuredWidth;
            }
        }
        super.onDraw(canvas);
    }
}
