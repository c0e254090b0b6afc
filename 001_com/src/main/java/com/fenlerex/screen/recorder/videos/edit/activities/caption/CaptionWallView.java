/*
 * Draws a fixed, non-interactive set of captions from SubtitleItem data by turning each one into a
 * TextDecorationItem sized and placed relative to this view. The decorations are rebuilt whenever
 * the size changes, because every position and text size depends on getWidth and getHeight.
 */
package com.fenlerex.screen.recorder.videos.edit.activities.caption;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

import com.fenlerex.screen.recorder.videos.edit.activities.decor.TextDecorationItem;

import app.core.VideoEditPlayerInfo.SubtitleItem;

import java.util.ArrayList;
import java.util.List;

public class CaptionWallView extends View {
    private List<SubtitleItem> items;
    private List<TextDecorationItem> decorItems;

    public CaptionWallView(Context context) {
        this(context, null);
    }

    public CaptionWallView(Context context, AttributeSet attrs) {
        this(context, attrs, -1);
    }

    public CaptionWallView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        decorItems = new ArrayList<>();
    }

    /**
     * A null or empty list keeps the previously built decorations but stores the list, and onDraw
     * then draws none of them. Items with empty text are skipped. If this is called before layout,
     * the zero width and height put every caption at the origin; onSizeChanged later rebuilds them
     * at the real size.
     */
    public void setItems(List<SubtitleItem> items) {
        if (items != null && !items.isEmpty()) {
            decorItems.clear();
            for (SubtitleItem item : items) {
                if (TextUtils.isEmpty(item.text)) {
                    continue;
                }
                TextDecorationItem decor = new TextDecorationItem(0, 0);
                decor.setText(item.text);
                decor.setTextSizeChecked(item.textSize * getWidth(), false);
                decor.setColor(item.textColor);
                decor.setFont(item.font);
                decor.setRotation(item.rotate);

                decor.setCenterX(getWidth() * item.centerX);
                decor.setCenterY(getHeight() * item.centerY);
                decorItems.add(decor);
            }
        }
        this.items = items;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Decorations are drawn only while the stored list is non-empty.
        if (items != null && !items.isEmpty()) {
            for (TextDecorationItem item : decorItems) {
                item.draw(canvas);
            }
        } else {
            canvas.drawColor(Color.TRANSPARENT);
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (items != null) {
            setItems(items);
        }
    }
}
