/*
 * Card container whose height is forced to equal its measured width.
 */
package com.fenlerex.screen.recorder.picture.picker.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.cardview.widget.CardView;

/**
 * Card layout that measures itself as a square based on its width.
 */

public class SquareItemLayout extends CardView {
    public SquareItemLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(getDefaultSize(0, widthMeasureSpec),
                getDefaultSize(0, heightMeasureSpec));

        // Both specs passed to CardView use the width exactly, e.g. a 300 px width becomes 300×300
        // whatever the height spec.
        int childMeasureSpec = View.MeasureSpec.makeMeasureSpec(
                getMeasuredWidth(), View.MeasureSpec.EXACTLY);
        super.onMeasure(childMeasureSpec, childMeasureSpec);
    }
}
