/*
 * Image view that stores one of three states, 0, 1 or 2, and shows a matching drawable for each;
 * getCheckBoxState returns the stored value.
 */
package com.pelvorix.android.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.pelvorix.android.pop.R;

public class TripleStateCheckBox extends ImageView {
    int state;

    public TripleStateCheckBox(Context context, AttributeSet attributeSet) {
        this(context, attributeSet, 0);
    }

    public int getCheckBoxState() {
        return this.state;
    }

    public TripleStateCheckBox(Context context, AttributeSet attributeSet, int i) {
        super(context, attributeSet, i);
        // Starts at 0 without setting an image; the first drawable comes from setChecked.
        this.state = 0;
        init();
    }

    private void init() {
    }

    /**
     * Values other than 0, 1 or 2 leave both the image and the state unchanged.
     */
    public void setChecked(int i) {
        if (i == 2) {
            setImageResource(R.drawable.checkbox_checked_half_selected);
            this.state = 2;
        } else if (i == 1) {
            setImageResource(R.drawable.checkbox_checked_selected);
            this.state = 1;
        } else if (i == 0) {
            setImageResource(R.drawable.checkbox_checked_normal);
            this.state = 0;
        }
    }
}
