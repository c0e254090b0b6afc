/*
 * Draws a donut-style percentage chart: a faint background circle, one pie sector per positive
 * percentage starting at twelve o'clock, a thumb bitmap over the centre, and the selected sector's
 * percentage as centred text. The selected sector is drawn on the full outer rectangle in opaque
 * gradient colours with a tinted border. Every other sector uses a smaller inner rectangle with
 * translucent colours. Geometry is computed lazily on the first draw and cached, so the draw steps
 * must run in their fixed order. Callers supply data through setData and may cap the square size
 * with setMaxSize.
 */
package com.pelvorix.android.pop.app.analysis.daily.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.SweepGradient;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.DimenRes;
import androidx.annotation.Nullable;

import com.pelvorix.android.pop.R;

import java.text.DecimalFormat;

public class DailyChartView extends View {
    private int defaultSizeRes = R.dimen.daily_chart_size;
    private String circleColor = "#1affffff";
    private String borderColor = "#ffffff";
    private String textColor = "#ffffff";
    private String selectedRingColor = "#332274e6";
    private String ringColor = "#33ffffff";
    private float[] percentages;
    private int selectedIndex;
    private int valueTextSizeRes = R.dimen.daily_value_text_size;
    private int unitTextSizeRes = R.dimen.daily_unit_text_size;
    private int strokeWidthRes = R.dimen.daily_chart_stroke_width;
    private int borderWidthRes = R.dimen.daily_chart_stroke_width;
    private int ringWidthRes = R.dimen.daily_chart_stroke_width;
    private int innerPaddingRes = R.dimen.daily_chart_inner_padding;
    /**
     * Concatenated as decimal text in front of a colour, so 0x21 becomes "33" and "ffe14c" turns
     * into "#33ffe14c".
     */
    private int alpha = 0x21;

    private DecimalFormat format = new DecimalFormat("#.#");
    /**
     * Pairs of start and end RGB hex strings without the leading '#', one pair per sector
     * position.
     */
    private String[][] gradientColors;

    private Paint circlePaint;
    private Paint sectorPaint;
    private Paint ringPaint;
    private Paint selectedRingPaint;
    private Paint borderPaint;

    private TextPaint valuePaint;
    private TextPaint unitPaint;
    private int size;

    private RectF outerRect;
    private RectF innerRect;
    private int radius;

    private PaintFlagsDrawFilter drawFilter;
    private Bitmap thumbBitmap;
    private RectF thumbRect;
    private int thumbRes = R.drawable.daily_chart_thumb;

    private PointF center;
    /**
     * Extra size cap in pixels set by setMaxSize; 0 means no extra cap.
     */
    private int maxSize;

    public DailyChartView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initPaints();
    }

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);

        // The order below is required: drawBackground creates outerRect and center, initInnerRect
        // derives innerRect from outerRect, and the later steps read all three.
        canvas.drawColor(Color.TRANSPARENT);
        // draw background circle
        drawBackground(canvas);

        // init inner rect
        initInnerRect(canvas);

        // draw sector
        drawSectors(canvas);

        // draw thumb
        drawThumb(canvas);

        // draw content text
        drawValue(canvas);
    }

    /**
     * The array is set before the index so that the index is checked against the new data's
     * length.
     */
    public void setData(float[] percentageArray, int index) {
        setPercentageArray(percentageArray);
        setSelectedIndex(index);
    }

    private int dimenToPixels(@DimenRes int dimenRes) {
        return getResources().getDimensionPixelSize(dimenRes);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int mode = MeasureSpec.getMode(widthMeasureSpec);
        int size = MeasureSpec.getSize(widthMeasureSpec);

        int defaultSize = dimenToPixels(defaultSizeRes);

        if (mode == MeasureSpec.UNSPECIFIED) {
            size = defaultSize;
        }

        int maxSize = defaultSize * 2;

        if (size > maxSize) {
            size = maxSize;
        }
        if (this.maxSize != 0 && size > this.maxSize) {
            size = this.maxSize;
        }
        setMeasuredDimension(size, size);
    }

    private void initInnerRect(Canvas canvas) {
        // Computed once; the padding shrinks outerRect on every side, giving the smaller rectangle
        // used for unselected sectors.
        if (innerRect == null) {
            int padding = dimenToPixels(innerPaddingRes);
            innerRect = new RectF();
            innerRect.left = outerRect.left + padding;
            innerRect.top = outerRect.top + padding;
            innerRect.right = outerRect.right - padding;
            innerRect.bottom = outerRect.bottom - padding;

            int radius = (int) (innerRect.right - innerRect.left) / 2;
        }
    }

    private void drawBackground(Canvas canvas) {
        // Built once from the width at the first draw: a width of 400 gives size 398, radius 199,
        // a rectangle from 1 to 398 and a centre of 199.5. Later size changes do not rebuild it.
        if (outerRect == null) {
            size = getWidth() - 2;
            radius = size / 2;
            outerRect = new RectF();
            outerRect.left = 1;
            outerRect.top = 1;
            outerRect.right = size;
            outerRect.bottom = size;

            center = new PointF(outerRect.centerX(), outerRect.centerY());
        }
        canvas.drawCircle(center.x, center.y, radius, circlePaint);
    }

    private void drawSectors(Canvas canvas) {
        // Nothing is drawn until data is set.
        if (percentages == null) return;
        canvas.save();
        // Rotating by -90 degrees about the centre makes angle 0 point up, so sectors run
        // clockwise from twelve o'clock.
        canvas.rotate(-90, center.x, center.y);
        float angle = 0;
        for (int i = 0; i < percentages.length; i++) {
            // Converts percent to degrees, so 25 gives 90. Sectors of 0 or less are skipped and do
            // not advance the start angle.
            float sweep = percentages[i] * 360 / 100;
            if (sweep > 0) {
                // 设置颜色
                int infoIndex = i;
                // Positions past the last colour pair reuse the last pair.
                if (i >= gradientColors.length) infoIndex = gradientColors.length - 1;
                String[] colorInfo = gradientColors[infoIndex];
                String startColor;
                String endColor;
                RectF drawRect;
                // The selected sector gets a full-opacity gradient on outerRect so it stands out
                // larger; the others get alpha-prefixed colours on innerRect.
                if (i == selectedIndex) {
                    startColor = "#" + colorInfo[0];
                    endColor = "#" + colorInfo[1];
                    drawRect = outerRect;
                } else {
                    startColor = "#" + alpha + colorInfo[0];
                    endColor = "#" + alpha + colorInfo[1];
                    drawRect = innerRect;
                }
                SweepGradient sweepGradient = new SweepGradient(center.x, center.y, parseColor(startColor), parseColor(endColor));
                sectorPaint.setShader(sweepGradient);
                // draw border of selected sector
                if (i == selectedIndex) {
                    // The tinted ring is drawn before the fill, so the fill paints over the part
                    // of the stroke that lies inside the sector.
                    canvas.drawArc(drawRect, angle, sweep, true, selectedRingPaint);
                }
                // draw sector
                canvas.drawArc(drawRect, angle, sweep, true, sectorPaint);
                // draw border of unselected sector
                if (i != selectedIndex) {
                    // For unselected sectors the ring is drawn after the fill, so it stays fully
                    // visible on top.
                    canvas.drawArc(drawRect, angle, sweep, true, ringPaint);
                }
                angle += sweep;
            }
        }
        canvas.restore();
    }

    private void initPaints() {
        circlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        circlePaint.setStrokeWidth(dimenToPixels(strokeWidthRes));
        circlePaint.setStyle(Paint.Style.STROKE);
        circlePaint.setColor(parseColor(circleColor));
        circlePaint.setStrokeCap(Paint.Cap.ROUND);

        borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        borderPaint.setStrokeWidth(dimenToPixels(borderWidthRes));
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setColor(parseColor(borderColor));
        borderPaint.setStrokeCap(Paint.Cap.ROUND);

        valuePaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        valuePaint.setColor(parseColor(textColor));
        valuePaint.setTextSize(dimenToPixels(valueTextSizeRes));

        unitPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        unitPaint.setColor(parseColor(textColor));
        unitPaint.setTextSize(dimenToPixels(unitTextSizeRes));

        // Adds anti-aliasing and bitmap filtering when the thumb bitmap is drawn.
        drawFilter = new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);

        sectorPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        sectorPaint.setStyle(Paint.Style.FILL);
        sectorPaint.setAntiAlias(true);

        ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        ringPaint.setStyle(Paint.Style.STROKE);
        ringPaint.setStrokeWidth(dimenToPixels(ringWidthRes));
        ringPaint.setColor(parseColor(ringColor));
        ringPaint.setAntiAlias(true);
        ringPaint.setStrokeCap(Paint.Cap.ROUND);

        selectedRingPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        selectedRingPaint.setStyle(Paint.Style.STROKE);
        selectedRingPaint.setStrokeWidth(dimenToPixels(ringWidthRes));
        selectedRingPaint.setColor(parseColor(selectedRingColor));
        selectedRingPaint.setAntiAlias(true);
        selectedRingPaint.setStrokeCap(Paint.Cap.ROUND);

        gradientColors = new String[][]{
                {"ffe14c", "ffaa33"},
                {"4cffc3", "33bbff"},
                {"ff724c", "ff3333"},
                {"91f261", "00cc22"},
                {"f261ea", "ad00cc"},
                {"ffffff", "e5e5e5"}};
    }

    private float getSelectedPercentage() {
        // Falls back to 0 when there is no data or the index is out of range.
        if (percentages != null && selectedIndex < percentages.length) {
            return percentages[selectedIndex];
        }
        return 0;
    }

    private int parseColor(String colorString) {
        return Color.parseColor(colorString);
    }

    private void drawValue(Canvas canvas) {
        // Values below 0.1 show as "0.1", and values above 10 are rounded to whole numbers, so
        // 37.6 shows "38". Other values keep at most one decimal through "#.#", so 2.5 shows "2.5"
        // and 4.0 shows "4".
        String text = "";
        float percent = getSelectedPercentage();
        if (percent < 0.1f) {
            text = String.valueOf(0.1f);
        } else if (percent > 10) {
            text = String.valueOf(Math.round(percent));
        } else {
            text = format.format(percent);
        }

        float boxHeight = valuePaint.descent() - valuePaint.ascent();
        float valueWidth = valuePaint.measureText(text);
        float unitWidth = unitPaint.measureText("%");

        // The baseline is shifted so the text box's middle meets center.y. The value and "%" are
        // centred together horizontally, with "%" drawn right after the value in the smaller unit
        // paint.
        float startY = boxHeight / 2 - valuePaint.descent();
        float startX = (valueWidth + unitWidth) / 2;
        canvas.drawText(text, center.x - startX, center.y + startY, valuePaint);
        canvas.drawText("%", center.x - startX + valueWidth, center.y + startY, unitPaint);
    }

    private void drawThumb(Canvas canvas) {
        // The bitmap is decoded once, or again if it was recycled. Its square rectangle is centred
        // on center, using half the bitmap's width for both axes.
        if (thumbBitmap == null || thumbBitmap.isRecycled()) {
            thumbBitmap = BitmapFactory.decodeResource(getResources(), thumbRes);

            int halfWidth = thumbBitmap.getWidth() / 2;
            thumbRect = new RectF();
            thumbRect.left = center.x - halfWidth;
            thumbRect.top = center.y - halfWidth;
            thumbRect.right = center.x + halfWidth;
            thumbRect.bottom = center.y + halfWidth;
        }
        canvas.setDrawFilter(drawFilter);
        canvas.drawBitmap(thumbBitmap, thumbRect.left, thumbRect.top, null);
    }

    /**
     * A value of 0 only records that there is no cap. A non-zero value also forces both
     * layout-params dimensions to it, creating the params if none exist.
     */
    public void setMaxSize(int maxSize) {
        this.maxSize = maxSize;
        if (this.maxSize != 0) {
            ViewGroup.LayoutParams layoutParams = getLayoutParams();
            if (layoutParams == null) {
                layoutParams = new ViewGroup.LayoutParams(this.maxSize, this.maxSize);
            } else {
                layoutParams.height = layoutParams.width = this.maxSize;
            }
            setLayoutParams(layoutParams);
        }
    }

    public void setMaxSizeRes(@DimenRes int maxSize) {
        setMaxSize(dimenToPixels(maxSize));
    }

    public void setPercentageArray(float[] percentageArray) {
        this.percentages = percentageArray;
    }

    /**
     * Because the check needs data, the percentages must be set first, as setData does; a valid
     * index triggers a redraw.
     */
    public void setSelectedIndex(int selectedIndex) {
        // do not invalidate when index is out of range
        if (percentages == null || selectedIndex >= percentages.length) return;

        this.selectedIndex = selectedIndex;
        invalidate();
    }
}
