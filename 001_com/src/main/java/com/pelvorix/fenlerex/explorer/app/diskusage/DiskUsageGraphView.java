/*
 * Draws a vertical stacked bar inside a rounded rectangle, with one coloured band per category
 * sized by its share of a total, and then draws an icon over the whole clip area. setData turns
 * raw sizes into ratios and marks the view dirty. onDraw caches the rounded clip path per view
 * size, converts ratios into pixel heights that give every non-empty band a minimum height, and
 * paints the bands from top to bottom. A zero total paints a single plain fill instead.
 */
package com.pelvorix.fenlerex.explorer.app.diskusage;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;

public class DiskUsageGraphView extends View {
    private static int cornerRadius = 6;
    private static DisplayMetrics displayMetrics = new DisplayMetrics();
    private boolean dirty = false;
    int[] barHeights = null;
    private Path clipPath = null;
    private int lastWidth = 0;
    private int lastHeight = 0;
    private Drawable icon = null;
    private Paint paint = new Paint();
    private Rect clipBounds = new Rect();
    float[] ratios = null;
    int[] colors = null;
    long[] sizes = null;

    /**
     * Outlines a rectangle of the given size with arcs in each corner, each fitted inside a square
     * two radii wide, and used as the clip for drawing.
     */
    private Path createRoundedPath(int width, int height) {
        Path path = new Path();
        // For density 2.0 the radius is (int)(6 × 2.0) = 12 px. A zero density falls back to 1.5,
        // giving (int)(6 × 1.5) = 9 px.
        float density = displayMetrics.density != 0 ? displayMetrics.density : 1.5f;
        int radius = ((int) (((double) DiskUsageGraphView.cornerRadius) * ((double) density)));
        path.moveTo(((float) radius), 0);
        path.lineTo(((float) (width - radius * 2)), 0);
        RectF topRight = new RectF(((float) (width - radius * 2)), 0, ((float) width), ((float) (radius * 2)));
        path.arcTo(topRight, 270, 90);
        path.lineTo(((float) width), ((float) (height - radius)));
        RectF bottomRight = new RectF(((float) (width - radius * 2)), ((float) (height - radius * 2)), ((float) width), ((float) height));
        path.arcTo(bottomRight, 0, 90);
        path.lineTo(((float) radius), ((float) height));
        RectF bottomLeft = new RectF(0, ((float) (height - radius * 2)), ((float) (radius * 2)), ((float) height));
        path.arcTo(bottomLeft, 90, 90);
        path.lineTo(0, ((float) radius));
        RectF topLeft = new RectF(0, 0, ((float) (radius * 2)), ((float) (radius * 2)));
        path.arcTo(topLeft, 180, 90);
        return path;
    }

    public DiskUsageGraphView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * sizes must hold at least one entry. For {30, 10, 40} the ratios are {0.75, 0.25}, and a zero
     * total makes every ratio 0. colors is indexed by band, so it needs at least sizes.length − 1
     * entries. postInvalidate lets this be called from any thread.
     */
    public void setData(long[] sizes, int[] colors) {
        // The last entry holds the total; the others are parts of it.
        this.ratios = new float[(sizes.length - 1)];
        for (int i = 0; i < sizes.length - 1; i++) {
            float[] ratioArray = this.ratios;
            ratioArray[i] = sizes[sizes.length - 1] == 0 ? 0.0f : ((float) sizes[i]) / ((float) sizes[sizes.length - 1]);
        }
        this.sizes = sizes;
        this.colors = colors;
        this.dirty = true;
        postInvalidate();
    }

    @Override
    public void onDraw(Canvas canvas) {
        int y;
        super.onDraw(canvas);
        if (this.sizes == null) {
            return;
        }
        int width = getWidth();
        int height = getHeight();
        // The clip path is rebuilt only when the view size changes or none exists yet.
        if (this.lastWidth != width || this.lastHeight != height || this.clipPath == null) {
            this.clipPath = createRoundedPath(width, height);
            this.lastWidth = width;
            this.lastHeight = height;
        }
        // Heights are recomputed when data changed, none exist yet, or the total is non-zero, so
        // in practice on every draw with data.
        if (this.dirty || this.barHeights == null || this.sizes[this.sizes.length - 1] != 0) {
            this.dirty = false;
            this.barHeights = new int[this.ratios.length];
            int extraY = 0;
            int i = 0;
            while (true) {
                float[] currentRatios = this.ratios;
                if (i >= currentRatios.length) {
                    break;
                }
                if (this.sizes[i] == 0) {
                    this.barHeights[i] = 0;
                } else {
                    // Non-empty bars get at least 2px; the added height is taken back from later bars.
                    this.barHeights[i] = (int) (((float) height) * currentRatios[i]);
                    if (this.barHeights[i] < 2) {
                        extraY += 2 - this.barHeights[i];
                        this.barHeights[i] = 2;
                    } else if (extraY != 0) {
                        if (this.barHeights[i] > extraY + 2) {
                            this.barHeights[i] = this.barHeights[i] - extraY;
                            extraY = 0;
                        } else if (this.barHeights[i] > 4) {
                            this.barHeights[i] = this.barHeights[i] - 2;
                            extraY -= 2;
                        }
                    }
                }
                i++;
            }
        }
        canvas.save();
        // Some hardware-accelerated canvases reject path clipping; the bar is then drawn with
        // square corners.
        try {
            canvas.clipPath(this.clipPath);
        } catch (UnsupportedOperationException e) {
        }
        try {
            this.paint.setDither(true);
            this.paint.setAntiAlias(true);
        } catch (Exception e) {
        }
        // Every band except the last is stacked from the top at its computed height. The last band
        // runs from the current y to the bottom edge, so rounding leftovers end up in it, and its
        // computed height only decides whether it is drawn.
        if (this.sizes[this.sizes.length - 1] != 0) {
            int yy = 0;
            int index = 0;
            while (true) {
                y = yy;
                if (index >= this.barHeights.length - 1) {
                    break;
                }
                if (this.barHeights[index] != 0) {
                    this.paint.setColor(this.colors[index]);
                    canvas.drawRect(0.0f, (float) y, (float) width, (float) (this.barHeights[index] + y), this.paint);
                    yy = y + this.barHeights[index];
                } else {
                    yy = y;
                }
                index++;
            }
            if (this.barHeights[this.barHeights.length - 1] != 0) {
                this.paint.setColor(this.colors[this.barHeights.length - 1]);
                canvas.drawRect(0.0f, (float) y, (float) width, (float) height, this.paint);
            }
        } else {
            this.paint.setColor(-4012083);
            canvas.drawRect(0.0f, 0.0f, (float) width, (float) height, this.paint);
        }
        // Loaded once and then stretched over the clip bounds, on top of the bands.
        if (this.icon == null) {
            this.icon = getContext().getResources().getDrawable(2131232449);
        }
        canvas.getClipBounds(this.clipBounds);
        this.icon.setBounds(this.clipBounds);
        this.icon.draw(canvas);
        // Pairs with the save above and removes the rounded clip.
        canvas.restore();
    }
}
