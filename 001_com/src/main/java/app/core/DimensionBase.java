/*
 * Partial LayoutMetrics with fixed defaults and dp/sp-to-pixel helpers based on the context's
 * display metrics. Subclasses supply the start padding and text color, which the end padding and
 * selected color reuse.
 */
package app.core;

import android.content.Context;
import android.util.TypedValue;

public abstract class DimensionBase implements LayoutMetrics {
    private Context context;

    public DimensionBase(Context context) {
        this.context = context;
    }

    /**
     * Unit 1 is COMPLEX_UNIT_DIP and the cast truncates: 5 dp at density 1.5 gives 7.5, returned
     * as 7.
     */
    protected int dpToPx(float f) {
        return (int) TypedValue.applyDimension(1, f, this.context.getResources().getDisplayMetrics());
    }

    /**
     * Unit 2 is COMPLEX_UNIT_SP, which also applies the font scale.
     */
    protected int spToPx(float f) {
        return (int) TypedValue.applyDimension(2, f, this.context.getResources().getDisplayMetrics());
    }

    @Override
    public int getPaddingEnd() {
        return getPaddingStart();
    }

    @Override
    public int getSelectedTextColor() {
        return getTextColor();
    }

    /**
     * 17 is Gravity.CENTER.
     */
    @Override
    public int getGravity() {
        return 17;
    }

    @Override
    public int getPaddingTop() {
        return 0;
    }

    @Override
    public int getSpacing() {
        return 5;
    }

    @Override
    public int getHeight() {
        return 30;
    }

    @Override
    public int getPaddingBottom() {
        return 0;
    }
}
