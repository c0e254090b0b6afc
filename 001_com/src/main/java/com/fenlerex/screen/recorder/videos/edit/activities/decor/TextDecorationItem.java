/*
 * Draws a text caption as a decoration. Text, typeface and size feed a TextPaint, and each change
 * rebuilds a StaticLayout whose size plus padding on both sides becomes the item's width and
 * height. drawContent draws the base decoration first, then the layout. Scaling changes the text
 * size, and the checked paths leave the item unchanged when the new size falls outside the minimum
 * and maximum loaded from resources. setText should come before other changes that rebuild the
 * layout, since the layout is built from the current text.
 */
package com.fenlerex.screen.recorder.videos.edit.activities.decor;

import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;

import androidx.annotation.NonNull;

import app.core.AppContextHolder;
import app.core.DimenRes;

import com.fenlerex.screen.recorder.utils.RecorderLog;
import com.fenlerex.screen.recorder.videos.edit.activities.caption.font.TypefaceWrapper;

public class TextDecorationItem extends DecorationItem {

    private StaticLayout layout;
    private String text;
    private TypefaceWrapper font;
    private TextPaint textPaint;
    /**
     * Zero marks the three shared sizes as not yet loaded; the first constructor fills them for
     * all instances.
     */
    private static int defaultTextSize = 0;
    private static int minTextSize;
    private static int maxTextSize;

    public TextDecorationItem(int centerX, int centerY) {
        super(centerX, centerY);

        if (defaultTextSize == 0) {
            Resources resources = AppContextHolder.getContext().getResources();
            defaultTextSize = resources.getDimensionPixelSize(DimenRes.durec_text_decor_default_text_size);
            minTextSize = resources.getDimensionPixelSize(DimenRes.durec_text_decor_min_text_size);
            maxTextSize = resources.getDimensionPixelSize(DimenRes.durec_text_decor_max_text_size);
        }
        textPaint = new TextPaint();
        textPaint.setTextSize(defaultTextSize);
        textPaint.setAntiAlias(true);
    }

    private void drawLayout(Canvas canvas) {
        if (layout != null) {
            layout.draw(canvas);
        }
    }

    private Paint getPaint() {
        return textPaint;
    }

    private void updateLayout() {
        // The wrap width is the text's desired width, truncated to int.
        layout = new StaticLayout(text, textPaint, (int) Layout.getDesiredWidth(text, textPaint), Layout.Alignment.ALIGN_NORMAL, 1, 0, true);
        // Example: a 120x40 layout with padding 8 gives a 136x56 item.
        width = layout.getWidth() + 2 * getPadding();
        height = layout.getHeight() + 2 * getPadding();
    }

    private void applyTextSize(float scale, boolean checkSize) {
        float textSize = textPaint.getTextSize() * scale;
        // Example: size 40 scaled by 1.5 is 60; if that exceeds the maximum, only a log entry is
        // written and neither the size nor the item scale changes.
        if (checkSize && (textSize > maxTextSize || textSize < minTextSize)) {
            RecorderLog.logInfo("TextDecorationItem", "the font size is not rightful which must between sMaxFontSize and sMinFontSize");
        } else {
            // The base item is scaled before the layout is rebuilt at the new size.
            super.scale(scale);
            textPaint.setTextSize(textSize);
            updateLayout();
        }
    }

    public String getText() {
        return text;
    }

    public int getColor() {
        return textPaint.getColor();
    }

    public float getTextSize() {
        return textPaint.getTextSize();
    }

    public TypefaceWrapper getFont() {
        return font;
    }

    public void setText(@NonNull String text) {
        this.text = text;
        updateLayout();
    }

    public void setColor(int color) {
        textPaint.setColor(color);
    }

    public void setTextSizeChecked(float size, boolean checkSize) {
        if (!checkSize || (size <= maxTextSize && size >= minTextSize)) {
            float scale = size / textPaint.getTextSize();
            textPaint.setTextSize(size);
            // Padding follows the size ratio: going from 40 to 60 turns padding 10 into 15.
            setPadding(scale * getPadding());
            updateLayout();
        }
    }

    public void setFont(TypefaceWrapper font) {
        this.font = font;
        if (font == null) {
            return;
        }
        textPaint.setTypeface(font.typeface);
        updateLayout();
    }

    @Override
    public void drawContent(Canvas canvas) {
        super.drawContent(canvas);
        drawLayout(canvas);
    }

    @Override
    public void scale(float scale) {
        applyTextSize(scale, true);
    }

    @Override
    public void scaleWidth(float scale) {
        applyTextSize(scale, false);
    }

    @Override
    public void scaleHeight(float scale) {

    }

    public TextDecorationItem(TextDecorationItem item) {
        super(item);

        // The paint is copied before setText so the copy's layout uses the source's size, color
        // and typeface.
        textPaint = new TextPaint(item.getPaint());
        setText(item.getText());
        setFont(item.getFont());
    }
}
