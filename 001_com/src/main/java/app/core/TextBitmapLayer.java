/*
 * Draws a decoration's text into a bitmap and loads it into the given GL texture for each frame.
 * renderText sizes the paint, lays out the text and records the layer's width and height before
 * drawing.
 */
package app.core;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Typeface;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;

import com.fenlerex.screen.recorder.media.glutils.GlUtils;
import com.fenlerex.screen.recorder.media.util.VideoSize;

class TextBitmapLayer extends DecorationTarget<TextSource> {

    private static Bitmap renderText(MediaFrameInfo<TextSource> layer, VideoSize outputSize) {
        TextSource textInfo = layer.src;
        if(textInfo.text == null) return null;

        int outputWidth = outputSize.getWidth();
        int outputHeight = outputSize.getHeight();
        TextPaint textPaint = new TextPaint();
        // With relativeSize the text size is a fraction of the output width: 0.05 on a 1280-wide
        // output gives 64 px.
        textPaint.setTextSize(textInfo.relativeSize ? textInfo.textSize * outputWidth : textInfo.textSize);
        textPaint.setColor(textInfo.textColor);
        textPaint.setAntiAlias(true);

        Typeface typeface = textInfo.typeface;
        if(typeface != null) {
            textPaint.setTypeface(typeface);
        }
        if(textInfo.shadow) {
            textPaint.setShadowLayer(textInfo.shadowRadius, 0, 0, 0xFF000000);
        }

        // Sized to the text's desired width, so the bitmap is only as wide as the text needs.
        StaticLayout textLayout = new StaticLayout(textInfo.text, textPaint,
                (int) Layout.getDesiredWidth(textInfo.text, textPaint),
                Layout.Alignment.ALIGN_NORMAL, 1.0F,
                0.0F, true);
        // When the layer is enabled its size is stored as a fraction of the output, e.g. a 320 px
        // wide layout on a 1280 px output gives 0.25; otherwise it is stored in pixels.
        layer.width = layer.enabled ? textLayout.getWidth() * 1.0F / outputWidth
                : textLayout.getWidth();
        layer.height = layer.enabled ? textLayout.getHeight() * 1.0F / outputHeight
                : textLayout.getHeight();
        Bitmap bitmap = Bitmap.createBitmap(textLayout.getWidth(), textLayout.getHeight(),
                Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        textLayout.draw(canvas);
        return bitmap;
    }

    @Override
    boolean drawFrame(int textureId, VideoSize outputSize) {
        // Re-renders the text from config on every call, so changes to the text source appear on
        // the next frame.
        Bitmap bitmap = renderText(config, outputSize);
        return GlUtils.loadTexture(textureId, bitmap, true);
    }

    @Override
    public void release() {
        super.release();
    }
}
