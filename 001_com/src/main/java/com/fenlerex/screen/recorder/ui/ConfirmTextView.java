/*
 * Text button styled as a confirm action, with a solid or outlined look chosen by the isSolid XML
 * attribute. The constructor reads the attribute, recycles the TypedArray, then applies the
 * matching background selector and text color list, overriding any background and textColor set in
 * XML.
 */
package com.fenlerex.screen.recorder.ui;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import app.core.ColorRes;
import app.core.DrawableIds;
import app.core.DurecStyleable;

public class ConfirmTextView extends FontTextView {
    private boolean isSolid;

    public ConfirmTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ConfirmTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        TypedArray typedArray = context.obtainStyledAttributes(attrs, DurecStyleable.ConfirmTextView);
        // Defaults to true when the attribute is absent, which selects the reverse resources in
        // applyStyle.
        isSolid = typedArray.getBoolean(DurecStyleable.ConfirmTextView_isSolid, true);
        // Recycled before applyStyle runs, since the attribute value has already been copied into
        // isSolid and the array is no longer needed.
        typedArray.recycle();
        applyStyle();
    }

    private void applyStyle() {
        int tempBackground;
        ColorStateList textColor;
        if (isSolid) {
            textColor = getResources().getColorStateList(ColorRes.durec_common_ok_btn_text_color_reverse);
            tempBackground = DrawableIds.durec_common_ok_btn_selector_reverse;
        } else {
            textColor = getResources().getColorStateList(ColorRes.durec_common_ok_btn_text_color);
            tempBackground = DrawableIds.durec_common_ok_btn_selector;
        }
        setBackgroundResource(tempBackground);
        setTextColor(textColor);
    }
}
