package com.pelvorix.android.pop.esclasses;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * Image view that can be drawn translucent, as a disabled choice is shown, with an optional badge
 * in its top right corner.
 */
public class ESImageView extends ImageView {
    private Drawable topCornerImage;

    public ESImageView(Context context) {
        super(context);
    }

    public ESImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setTranslucent(boolean translucent) {
        setImageAlpha(translucent ? 0x80 : 0xFF);
    }

    /** The badge drawn over the top right corner, at its own size; null for none. */
    public void setTopCornerImage(Drawable image) {
        topCornerImage = image;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (topCornerImage != null) {
            int width = topCornerImage.getIntrinsicWidth();
            topCornerImage.setBounds(getWidth() - width, 0, getWidth(), topCornerImage.getIntrinsicHeight());
            topCornerImage.draw(canvas);
        }
    }
}
