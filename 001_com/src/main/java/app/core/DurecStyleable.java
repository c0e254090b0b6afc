package app.core;

import com.pelvorix.android.pop.R;

/**
 * The recorder views' attribute sets and the indices of their attributes.
 */
public final class DurecStyleable {
    public static final int[] CircleProgressView = R.styleable.CircleProgressView;
    public static final int CircleProgressView_arc_color = R.styleable.CircleProgressView_arc_color;
    public static final int CircleProgressView_arc_stroke_width = R.styleable.CircleProgressView_arc_stroke_width;
    public static final int CircleProgressView_center_text_size = R.styleable.CircleProgressView_center_text_size;
    public static final int CircleProgressView_circle_color = R.styleable.CircleProgressView_circle_color;
    public static final int CircleProgressView_circle_radius = R.styleable.CircleProgressView_circle_radius;
    public static final int CircleProgressView_circle_stroke_width = R.styleable.CircleProgressView_circle_stroke_width;
    public static final int CircleProgressView_text_color = R.styleable.CircleProgressView_text_color;
    public static final int[] CropRatioSelectableButton = R.styleable.CropRatioSelectableButton;
    public static final int CropRatioSelectableButton_bg_normal = R.styleable.CropRatioSelectableButton_bg_normal;
    public static final int CropRatioSelectableButton_bg_selected = R.styleable.CropRatioSelectableButton_bg_selected;
    public static final int[] RangeSeekBar = R.styleable.RangeSeekBar;
    public static final int RangeSeekBar_labelColor = R.styleable.RangeSeekBar_labelColor;
    public static final int RangeSeekBar_labelMarginBottom = R.styleable.RangeSeekBar_labelMarginBottom;
    public static final int RangeSeekBar_labelSize = R.styleable.RangeSeekBar_labelSize;
    public static final int RangeSeekBar_maskMode = R.styleable.RangeSeekBar_maskMode;
    public static final int RangeSeekBar_max = R.styleable.RangeSeekBar_max;
    public static final int RangeSeekBar_needle = R.styleable.RangeSeekBar_needle;
    public static final int RangeSeekBar_showLabels = R.styleable.RangeSeekBar_showLabels;
    public static final int RangeSeekBar_thumb = R.styleable.RangeSeekBar_thumb;
    public static final int RangeSeekBar_trackDisabledDrawable = R.styleable.RangeSeekBar_trackDisabledDrawable;
    public static final int RangeSeekBar_trackDrawable = R.styleable.RangeSeekBar_trackDrawable;
    public static final int RangeSeekBar_trackHeight = R.styleable.RangeSeekBar_trackHeight;
    public static final int[] TimePickerView = R.styleable.TimePickerView;
    public static final int TimePickerView_itemHeight = R.styleable.TimePickerView_itemHeight;
    public static final int TimePickerView_itemWidth = R.styleable.TimePickerView_itemWidth;
    public static final int TimePickerView_textNormalColor = R.styleable.TimePickerView_textNormalColor;
    public static final int TimePickerView_textNormalSize = R.styleable.TimePickerView_textNormalSize;
    public static final int TimePickerView_textSelectColor = R.styleable.TimePickerView_textSelectColor;
    public static final int TimePickerView_textSelectSize = R.styleable.TimePickerView_textSelectSize;
    public static final int[] ConfirmTextView = R.styleable.ConfirmTextView;
    public static final int ConfirmTextView_isSolid = R.styleable.ConfirmTextView_isSolid;
    public static final int[] DuMaxHeightRecyclerView = R.styleable.DuMaxHeightRecyclerView;
    public static final int DuMaxHeightRecyclerView_maxHeight = R.styleable.DuMaxHeightRecyclerView_maxHeight;
}
