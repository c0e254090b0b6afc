/*
 * Frame layout that clips its children to a rounded rectangle and can draw a border along the same
 * outline. The constructor reads the corner radius from styled attributes, trying all corners
 * first, then top only, then bottom only, and falls back to 6 dp on all corners; stroke width and
 * colour come from the same attributes. setupRadiusArgs turns the radius and radiusType into
 * per-corner radii, and updatePath rebuilds the clip path from them whenever the size or the
 * radius settings change.
 */
package com.pelvorix.android.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.pelvorix.android.pop.utils.ScreenUtils;
import com.pelvorix.android.pop.R;

public class RoundedCornerView extends FrameLayout {

    private final RectF rect = new RectF();
    private final Path path = new Path();

    private int radiusType = 0; // 0 - all, 1 - top, 2 - bottom

    /**
     * Eight values for Path.addRoundRect, as x and y radius pairs for the top-left, top-right,
     * bottom-right and bottom-left corners.
     */
    private float[] radii;
    private int radius;
    private int strokeWidth;
    private int strokeColor;
    private Paint strokePaint;

    public RoundedCornerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RoundedCornerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        TypedArray tArray = context.obtainStyledAttributes(attrs, R.styleable.RoundedCornerView);
        int radius = -1;
        try {
            radius = tArray.getDimensionPixelSize(1, -1);
            if (radius >= 0) {
                radiusType = 0;
            } else {
                radius = tArray.getDimensionPixelSize(4, -1);

                if (radius >= 0) {
                    radiusType = 1;
                } else {
                    radius = tArray.getDimensionPixelSize(0, -1);

                    if (radius >= 0) {
                        radiusType = 2;
                    } else {
                        radius = -1;
                    }
                }
            }

            // A missing stroke width reads as -1, which leaves strokePaint null so no border is
            // drawn.
            strokeWidth = tArray.getDimensionPixelSize(3, -1);
            strokeColor = tArray.getColor(2, 0);
        } finally {
            tArray.recycle();
        }

        if (radius < 0) {
            radius = ScreenUtils.dpToPx(6.0F);
            radiusType = 0;
        }

        setupRadiusArgs(radius);

        // Lets the view group run its own draw, so the overridden draw can clip and stroke.
        setWillNotDraw(false);

        if (strokeWidth > 0) {
            strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            strokePaint.setStyle(Paint.Style.STROKE);
            strokePaint.setColor(strokeColor);
            strokePaint.setStrokeWidth(strokeWidth);
        }
    }

    private void updatePath(int w, int h) {
        rect.set(0, 0, w, h);
        path.reset();
        path.addRoundRect(rect, radii, Path.Direction.CW);
    }

    private void setupRadiusArgs(int radius) {
        this.radius = radius;

        if (radiusType == 0) {
            radii = new float[] {radius, radius, radius, radius, radius, radius, radius, radius};
        } else if (radiusType == 1) {
            radii = new float[] {radius, radius, radius, radius, 0, 0, 0, 0};
        } else {
            // Any radiusType other than 0 or 1 rounds only the two bottom corners.
            radii = new float[] {0, 0, 0, 0, radius, radius, radius, radius};
        }
    }

    @Override
    public void draw(Canvas canvas) {
        canvas.save();
        canvas.clipPath(path);
        super.draw(canvas);
        // The stroke is centred on the clip path while the clip is still active, so only its inner
        // half is visible.
        if (strokePaint != null) {
            canvas.drawPath(path, strokePaint);
        }
        canvas.restore();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        updatePath(w, h);
    }

    public void setRadiusType(int radiusType) {
        if (radiusType < 0 || radiusType > 2) {
            return;
        }

        this.radiusType = radiusType;
        setupRadiusArgs(radius);
        updatePath(getWidth(), getHeight());
        invalidate();
    }

    /**
     * Also replaces the stored radius, so a later setRadiusType call reuses this value.
     */
    public void setTopRadius(int radius) {
        radiusType = 1;
        setupRadiusArgs(radius);
        updatePath(getWidth(), getHeight());
        invalidate();
    }
}
