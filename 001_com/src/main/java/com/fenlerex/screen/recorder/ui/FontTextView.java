/*
 * AppCompatTextView base extended by the cancel and confirm buttons; the two-argument constructor
 * delegates with a default style attribute of 0.
 */
package com.fenlerex.screen.recorder.ui;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

public class FontTextView extends AppCompatTextView {

    public FontTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FontTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
