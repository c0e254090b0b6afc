package app.core;

import com.pelvorix.android.pop.R;

/**
 * The recorder's array resources.
 */
public final class ArrayIds {
    public static final int dugif_color_picker_array = R.array.dugif_color_picker_array;
}
