/*
 * An editable text field that, after its normal drawing, strokes a line near its bottom edge,
 * using a color and offset read once from the LineEditeText styled attributes at construction.
 */
package com.pelvorix.android.pop.utils;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.EditText;

import com.pelvorix.android.pop.R;

public class LineEditText extends EditText {

    private Paint paint;

    private int lineColor;
    private float lineWidth;

    public LineEditText(Context context, AttributeSet attr) {
        super(context, attr);
        initAttributes(context, attr);
    }

    private void initAttributes(Context context, AttributeSet attr) {
        TypedArray typedArray = context.obtainStyledAttributes(attr, R.styleable.LineEditeText);

        paint = new Paint();

        // Only attributes actually set on the view are visited, so any that are left out keep
        // their field at 0.
        int count = typedArray.getIndexCount();
        for (int i = 0; i < count; i++) {
            int attrIndex = typedArray.getIndex(i);
            switch (attrIndex) {
                case R.styleable.LineEditeText_lineColor:
                    lineColor = typedArray.getColor(attrIndex, 0x00000fff);
                    break;
                case R.styleable.LineEditeText_lineWidth:
                    lineWidth = typedArray.getDimension(attrIndex, 1);
                    break;
            }
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(lineColor);
        // The line runs from (0, height minus lineWidth) to (width, height); with a 40px height
        // and lineWidth 2 that is (0,38) to (width,40).
        canvas.drawLine(0, getHeight() - lineWidth, getWidth(), getHeight(), paint);
    }
}
