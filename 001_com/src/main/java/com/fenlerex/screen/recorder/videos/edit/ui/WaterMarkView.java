package com.fenlerex.screen.recorder.videos.edit.ui;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * The watermark shown over the edited video: the app's name in the top right corner, with a close
 * mark that tells the listener the user wants it gone.
 */
public class WaterMarkView extends FrameLayout {

    /** Told when the close mark is tapped. */
    public interface OnWaterMarkCloseClickListener {
        void onCloseClick();
    }

    private final LinearLayout mark;
    private OnWaterMarkCloseClickListener closeListener;

    public WaterMarkView(Context context) {
        super(context);
        mark = new LinearLayout(context);
        mark.setGravity(Gravity.CENTER_VERTICAL);
        TextView name = new TextView(context);
        name.setText(context.getApplicationInfo().loadLabel(context.getPackageManager()));
        name.setTextColor(Color.WHITE);
        name.setShadowLayer(2, 1, 1, Color.BLACK);
        mark.addView(name);
        TextView close = new TextView(context);
        close.setText(" \u2715");
        close.setTextColor(Color.WHITE);
        close.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (closeListener != null) {
                    closeListener.onCloseClick();
                }
            }
        });
        mark.addView(close);
        addView(mark, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.END));
        mark.setVisibility(GONE);
    }

    public void setOnWaterMarkCloseClickListener(OnWaterMarkCloseClickListener listener) {
        closeListener = listener;
    }

    public void setWatermarkVisible(boolean visible) {
        mark.setVisibility(visible ? VISIBLE : GONE);
    }
}
