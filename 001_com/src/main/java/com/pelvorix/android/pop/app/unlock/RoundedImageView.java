/*
 * Image view used for the unlock card icon; it adds nothing beyond AppCompatImageView's
 * layout-inflation constructor.
 */
package com.pelvorix.android.pop.app.unlock;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

public class RoundedImageView extends AppCompatImageView {
    public RoundedImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

}
