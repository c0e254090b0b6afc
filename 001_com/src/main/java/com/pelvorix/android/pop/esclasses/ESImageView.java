package com.pelvorix.android.pop.esclasses;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * Image view that can be drawn translucent, as a disabled choice is shown.
 */
public class ESImageView extends ImageView {

    public ESImageView(Context context) {
        super(context);
    }

    public ESImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setTranslucent(boolean translucent) {
        setImageAlpha(translucent ? 0x80 : 0xFF);
    }
}
