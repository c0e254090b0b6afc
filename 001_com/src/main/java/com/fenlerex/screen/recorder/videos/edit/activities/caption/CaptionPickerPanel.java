/*
 * Builds the color-and-font picker panel from a layout, starting hidden, and wires its views to a
 * single PickerListener. Touches on the ColorView strip move a floating preview bubble along the
 * touch point and slide it in. Each picked color updates that bubble and the fixed preview swatch
 * before reaching the listener. Font choices from FontView go straight to the listener. The panel
 * stays GONE until restoreState shows it, and attachTo must add it to a parent before anything
 * appears.
 */
package com.fenlerex.screen.recorder.videos.edit.activities.caption;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.fenlerex.screen.recorder.utils.ViewUtils;
import com.fenlerex.screen.recorder.videos.edit.activities.caption.font.FontView;
import com.fenlerex.screen.recorder.videos.edit.activities.caption.font.TypefaceWrapper;

import app.core.ColorRes;
import app.core.DimenRes;
import app.core.ResourceIds;
import app.core.ViewIds;

public class CaptionPickerPanel {
    private final Context context;
    private final ViewGroup pickerRoot;
    private final ColorView colorView;
    private FontView fontView;
    private PickerListener listener;

    interface PickerListener {
        void onColorChanged(int color);

        void onFontChanged(TypefaceWrapper typeface);
    }

    public CaptionPickerPanel(Context context) {
        this.context = context;
        context.getResources().getDimensionPixelSize(DimenRes.color_picker_cursor_margin_bottom);

        ViewGroup root = (ViewGroup) LayoutInflater.from(context).inflate(ResourceIds.durec_video_edit_caption_text_color_picker_layout, null);
        root.setVisibility(View.GONE);

        ColorPreviewView colorCursor = (ColorPreviewView) root.findViewById(ViewIds.color_picker_cursor);
        // Both previews get a 1.5 dp edge, which ColorPreviewView only paints while the preview
        // color is white.
        colorCursor.setEdgeLineWidth(ViewUtils.dpToPx(this.context, 1.5f));
        colorCursor.setEdgeLineColor(this.context.getResources().getColor(ColorRes.durec_cloud_video_item_disabled_color));
        // Only the floating cursor bubble gets the pointing tail.
        colorCursor.enableTail();

        ColorPreviewView result = (ColorPreviewView) root.findViewById(ViewIds.picked_color);
        result.setEdgeLineWidth(ViewUtils.dpToPx(this.context, 1.5f));
        result.setEdgeLineColor(this.context.getResources().getColor(ColorRes.durec_cloud_video_item_disabled_color));

        colorView = (ColorView) root.findViewById(ViewIds.color_picker);
        colorView.setShowCursor(true);
        colorView.setOnColorPickListener(new ColorView.ColorPickListener() {
            @Override
            public void onColorPicked(int color, boolean fromUser) {
                colorCursor.setPreviewColor(color);
                result.setPreviewColor(color);
                if (listener != null) {
                    listener.onColorChanged(color);
                }
            }

            @Override
            public void onColorPickEnded(int color, boolean fromUser) {

            }
        });
        colorView.setOnPressDownListener(new ColorView.PressDownListener() {
            @Override
            public void onPressDown(int x, int y) {
                positionCursor(x);
                colorCursor.setVisibility(View.VISIBLE);
                // Starting one cursor-height lower and animating translationY to 0 makes the
                // bubble slide up into place on each press.
                colorCursor.setTranslationY(colorCursor.getHeight());
                colorCursor.animate().translationY(0).start();
            }

            // Centers the bubble over the touch x through its left margin. For example, x 300 with
            // a 60-px-wide bubble gives a margin of 270.
            void positionCursor(int x) {
                ConstraintLayout.LayoutParams params = (ConstraintLayout.LayoutParams) colorCursor.getLayoutParams();
                params.leftMargin = x - colorCursor.getWidth() / 2;
                colorCursor.setLayoutParams(params);
            }

            @Override
            public void onPressMove(int x, int y) {
                positionCursor(x);
            }

            // ColorView routes up, cancel and every other action that is neither down nor move
            // here, so the bubble hides on all of them.
            @Override
            public void onPressUp(int x, int y) {
                positionCursor(x);
                colorCursor.setVisibility(View.GONE);
            }
        });

        fontView = (FontView) root.findViewById(ViewIds.fontPicker);
        fontView.setOnFontPickerClickListener(new FontView.OnFontPickerClickListener() {
            @Override
            public void onFontSelected(TypefaceWrapper selectedTypeface) {
                if (listener != null) {
                    listener.onFontChanged(selectedTypeface);
                }
            }
        });
        // -1 for both dimensions is MATCH_PARENT, so the panel fills its FrameLayout parent.
        root.setLayoutParams(new FrameLayout.LayoutParams(-1, -1));
        pickerRoot = root;
    }

    public void attachTo(ViewGroup parent) {
        parent.addView(pickerRoot);
    }

    public TypefaceWrapper getDefaultTypeface() {
        return fontView.getDefaultTypefaceWrapper();
    }

    public void setListener(PickerListener listener) {
        this.listener = listener;
    }

    public void setTypeface(String fontName) {
        fontView.setSelectedTypeface(fontName);
    }

    /**
     * Shows the panel and moves both pickers to the given state. Once the color strip is laid out,
     * setColor calls back into onColorPicked, so the listener is told the color again.
     */
    public void restoreState(int color, String fontName) {
        pickerRoot.setVisibility(View.VISIBLE);
        colorView.setColor(color);
        fontView.setSelectedTypeface(fontName);
    }
}
