package app.core;

import android.content.Context;

/**
 * The numbers from minValue to maxValue, written with a String.format pattern such as "%02d" and
 * followed by label when one is given.
 */
public class NumericWheelAdapter extends WheelViewAdapter {
    private final int minValue;
    private final int maxValue;
    private final String format;
    private final String label;

    public NumericWheelAdapter(Context context, int minValue, int maxValue, String format, String label) {
        this.minValue = minValue;
        this.maxValue = maxValue;
        this.format = format;
        this.label = label;
    }

    @Override
    public int getItemsCount() {
        return maxValue - minValue + 1;
    }

    @Override
    public String getItemText(int index) {
        int value = minValue + index;
        String text = format != null ? String.format(format, value) : Integer.toString(value);
        return label != null ? text + label : text;
    }
}
