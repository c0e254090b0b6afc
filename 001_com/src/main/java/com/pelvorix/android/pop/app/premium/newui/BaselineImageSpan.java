/*
 * Image span whose drawable is drawn vertically centred between the text's ascent and descent,
 * both measured from the baseline y.
 */
package com.pelvorix.android.pop.app.premium.newui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.text.style.ImageSpan;

public class BaselineImageSpan extends ImageSpan {


    public BaselineImageSpan(Context context, int resourceId) {
        super(context, resourceId);
    }

    @Override
    public void draw(Canvas canvas, CharSequence text, int start, int end, float x, int top, int y, int bottom, Paint paint) {
        Drawable drawable = getDrawable();
        if (drawable != null) {
            Paint.FontMetricsInt fm = paint.getFontMetricsInt();
            // Takes the midpoint of the ascent and descent lines, then subtracts half the drawable
            // height. For example, y=100, ascent=-40, descent=10 and a bounds bottom of 20 give
            // (110+60)/2-10=75.
            int transY = (y + fm.descent + y + fm.ascent) / 2 - drawable.getBounds().bottom / 2;

            canvas.save();
            canvas.translate(x, transY);
            drawable.draw(canvas);
            canvas.restore();
        }
    }
}
