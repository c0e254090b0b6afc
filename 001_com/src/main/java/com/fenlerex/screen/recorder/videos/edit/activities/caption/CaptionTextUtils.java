/*
 * Measures multi-line caption text with a fresh anti-aliased Paint and uses those sizes to pull
 * each caption back inside the video frame. Caption positions and sizes are stored relative to the
 * video: centerX and centerY are fractions of width and height, and textSize is a fraction of
 * width. layoutCaptions converts them to pixels, builds a rectangle, lets DecorationBounds adjust
 * it for the rotation, and writes the new center back as fractions.
 */
package com.fenlerex.screen.recorder.videos.edit.activities.caption;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.text.TextUtils;

import com.fenlerex.screen.recorder.videos.edit.activities.decor.DecorationBounds;

import app.core.VideoEditPlayerInfo;

import java.util.List;

public class CaptionTextUtils {
    public static float measureTextHeight(String text, float textSize) {
        if(TextUtils.isEmpty(text)) {
            return 0;
        }
        Paint paint = new Paint();
        paint.setTextSize(textSize);
        paint.setAntiAlias(true);
        // Height is one line height times the line count. String.split drops trailing empty
        // pieces, so "a\nb\n" counts as two lines.
        return getLineHeight(paint) * text.split("\n").length;
    }

    public static float measureTextWidth(String text, float textSize) {
        if(TextUtils.isEmpty(text)) {
            return 0;
        }
        Paint paint = new Paint();
        paint.setTextSize(textSize);
        paint.setAntiAlias(true);
        String[] texts = text.split("\n");
        float maxWidth = 0;
        Rect rect = new Rect();
        for (String item : texts) {
            if (item != null) {
                // getTextBounds gives the inked extent rather than the advance width, so the
                // widest visible line decides the result.
                paint.getTextBounds(item, 0, item.length(), rect);
                maxWidth = Math.max(maxWidth, rect.width());
            }
        }
        return maxWidth;
    }

    public static float getLineHeight(Paint paint) {
        if(paint != null) {
            Paint.FontMetrics metrics = paint.getFontMetrics();
            // Ascent is negative, so the difference is the full glyph height of one line, without
            // extra leading.
            return metrics.descent - metrics.ascent;
        } else {
            return 0;
        }
    }
    
    /**
     * 将字幕布局到视频画面内，必要时会改变字幕的位置（通过修改字幕中心点坐标）
     * @param context context
     * @param captions 字幕列表
     * @param videoWidth 视频宽度
     * @param videoHeight 视频高度
     */
    public static void layoutCaptions(Context context, List<VideoEditPlayerInfo.SubtitleItem> captions,
                                      int videoWidth, int videoHeight) {
        if(captions == null || captions.isEmpty()) {
            return;
        }

        // 把字幕保持在界面内
        RectF textRect = new RectF();
        for(VideoEditPlayerInfo.SubtitleItem item : captions) {
            // keepInBounds shrinks the area it is given, so each caption gets a fresh one.
            Rect videoBounds = new Rect(0, 0, videoWidth, videoHeight);
            float textCenterX = item.centerX * videoWidth;
            float textCenterY = item.centerY * videoHeight;
            // Pixel size is the relative size times the video width. For example, 0.05 on a 1000
            // px wide video measures at 50 px.
            float textWidth = measureTextWidth(item.text, item.textSize * videoWidth);
            float textHeight = measureTextHeight(item.text, item.textSize * videoWidth);
            textRect.set(textCenterX - textWidth / 2, textCenterY - textHeight / 2, textCenterX + textWidth / 2, textCenterY + textHeight / 2);

            DecorationBounds.keepInBounds(context, textRect, item.rotate, videoBounds);

            // Storing fractions again keeps the center independent of resolution; a center at 950
            // px on a 1000 px frame becomes 0.95.
            item.centerX  = textRect.centerX() / videoWidth;
            item.centerY  = textRect.centerY() / videoHeight;
        }
    }
}
