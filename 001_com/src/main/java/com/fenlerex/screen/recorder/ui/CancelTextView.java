/*
 * Text button styled as a cancel action: both constructors end in applyStyle, which sets the
 * cancel selector background and the cancel text color list from resources, so any background or
 * textColor given in XML is replaced.
 */
package com.fenlerex.screen.recorder.ui;

import android.content.Context;
import android.util.AttributeSet;

import app.core.ColorRes;
import app.core.DrawableIds;

public class CancelTextView extends FontTextView {

    public CancelTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CancelTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        applyStyle();
    }

    private void applyStyle() {
        setBackgroundResource(DrawableIds.durec_common_cancel_btn_selector);
        setTextColor(getResources().getColorStateList(ColorRes.durec_common_cancel_btn_text_color));
    }
}
