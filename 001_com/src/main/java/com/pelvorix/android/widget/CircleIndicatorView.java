package com.pelvorix.android.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

import com.pelvorix.android.pop.utils.ScreenUtils;

/**
 * A row of dots, one for each real page of a view pager, the current one drawn in the selected
 * colour.
 */
public class CircleIndicatorView extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final int radius = ScreenUtils.dpToPx(3);
    private final int gap = ScreenUtils.dpToPx(8);
    private int selectedColor = Color.WHITE;
    private int normalColor = Color.GRAY;
    private int count;
    private int selected;

    public CircleIndicatorView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setDotColors(int selectedColor, int normalColor) {
        this.selectedColor = selectedColor;
        this.normalColor = normalColor;
        invalidate();
    }

    public void bindViewPager(ViewPager pager, final int count) {
        this.count = count;
        selected = count > 0 ? pager.getCurrentItem() % count : 0;
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                if (CircleIndicatorView.this.count > 0) {
                    selected = position % CircleIndicatorView.this.count;
                    invalidate();
                }
            }
        });
        requestLayout();
        invalidate();
    }


    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = count * radius * 2 + Math.max(0, count - 1) * gap;
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(radius * 2, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int left = (getWidth() - (count * radius * 2 + Math.max(0, count - 1) * gap)) / 2;
        for (int i = 0; i < count; i++) {
            paint.setColor(i == selected ? selectedColor : normalColor);
            canvas.drawCircle(left + radius + i * (radius * 2 + gap), getHeight() / 2f, radius, paint);
        }
    }
}
