package com.pelvorix.android.pop.app.analysis.viewholders;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * The pie of the analysis overview: one slice a colour, sized by its share of the total (the last
 * of the sizes), with the used percentage in the middle.
 */
public class AnalysisResultGeneralPieView extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF bounds = new RectF();
    private List<Integer> colors = new ArrayList<>();
    private List<Long> sizes = new ArrayList<>();
    private float percent;

    public AnalysisResultGeneralPieView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Colours of the slices, their sizes followed by the total, and the used percentage shown. */
    public void setColorAndData(List<Integer> colors, List<Long> sizes, float percent) {
        this.colors = colors;
        this.sizes = sizes;
        this.percent = percent;
        invalidate();
    }

    /** The sweep of each slice in degrees, in the order of the colours. */
    public float[] getSweepAngles() {
        float[] angles = new float[colors.size()];
        long total = sizes.isEmpty() ? 0 : sizes.get(sizes.size() - 1);
        for (int i = 0; i < angles.length && i < sizes.size() - 1 && total > 0; i++) {
            angles[i] = sizes.get(i) * 360f / total;
        }
        return angles;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float side = Math.min(getWidth(), getHeight());
        bounds.set(0, 0, side, side);
        float start = -90f;
        float[] angles = getSweepAngles();
        paint.setStyle(Paint.Style.FILL);
        for (int i = 0; i < angles.length; i++) {
            paint.setColor(colors.get(i));
            canvas.drawArc(bounds, start, angles[i], true, paint);
            start += angles[i];
        }
        paint.setColor(Color.WHITE);
        canvas.drawCircle(side / 2, side / 2, side / 4, paint);
        paint.setColor(Color.BLACK);
        paint.setTextSize(side / 8);
        paint.setTextAlign(Paint.Align.CENTER);
        canvas.drawText(Math.round(percent) + "%", side / 2, side / 2 + side / 16, paint);
    }
}
