/*
 * Image view used as a crop-ratio choice that switches between two background drawables. Both
 * drawables are loaded once at construction, from XML attributes or from fixed defaults when there
 * are none. select and deselect swap the background only when the state really changes.
 */
package com.fenlerex.screen.recorder.videos.edit.activities.crop;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import androidx.annotation.DrawableRes;
import androidx.annotation.Nullable;
import androidx.annotation.UiThread;
import androidx.appcompat.widget.AppCompatImageView;

import app.core.DrawableIds;
import app.core.DurecStyleable;

public class CropRatioSelectableButton extends AppCompatImageView {

    private Drawable normalBackground;
    private Drawable selectedBackground;
    /**
     * Starts false, which matches the normal background the constructor sets.
     */
    private boolean selected;

    public CropRatioSelectableButton(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    private Drawable loadDrawable(Context context, @DrawableRes int drawableId){
        return context.getResources().getDrawable(drawableId);
    }

    /**
     * When an attribute is missing from the XML, TypedArray.getDrawable returns null and that
     * state shows no background.
     */
    private void readBackgrounds(Context context, AttributeSet attrs) {
        if (attrs == null) {//如果xml文件中没有添加attrs属性
            normalBackground = loadDrawable(context, DrawableIds.durec_crop_ratio_free_normal);
            selectedBackground = loadDrawable(context, DrawableIds.durec_crop_ratio_free_selected);
        } else {
            TypedArray a = context.obtainStyledAttributes(attrs, DurecStyleable.CropRatioSelectableButton);

            normalBackground = a.getDrawable(DurecStyleable.CropRatioSelectableButton_bg_normal);
            selectedBackground = a.getDrawable(DurecStyleable.CropRatioSelectableButton_bg_selected);

            // This comes after both reads, because the TypedArray must not be used once it is
            // recycled.
            a.recycle();
        }
    }

    /**
     * Repeated calls do nothing, so callers can select every time without resetting the
     * background.
     */
    @UiThread
    public void select() {
        if (selected) {
            return;
        }

        selected = true;
        setBackground(selectedBackground);
    }

    public void deselect() {
        if (!selected) {
            return;
        }

        selected = false;
        setBackground(normalBackground);
    }

    /**
     * The backgrounds must be read before setBackground, or normalBackground would still be null
     * here.
     */
    public CropRatioSelectableButton(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        readBackgrounds(context, attrs);
        setBackground(normalBackground);
    }
}
