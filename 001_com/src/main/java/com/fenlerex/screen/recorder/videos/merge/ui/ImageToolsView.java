/*
 * Panel for choosing how long an image is shown, with a checkbox whose state is passed on as
 * playVoice. The seek bar steps in tenths of a second from 0.1 s to 10 s. bindMediaInfo maps a
 * MergeInfo duration in milliseconds onto the bar and clears the checkbox. Confirm sends the
 * chosen duration in milliseconds and the checkbox state to the listener, then hides the panel
 * through dismiss, the same path close takes.
 */
package com.fenlerex.screen.recorder.videos.merge.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.fenlerex.screen.recorder.videos.merge.MergeInfo;

import app.core.ResourceIds;
import app.core.ViewIds;

public class ImageToolsView extends ConstraintLayout
        implements View.OnClickListener {

    private ImageView closeButton;
    private ImageView confirmButton;
    private TextView durationText;
    private SeekBar seekBar;
    private CheckBox checkBox;

    private ImageToolListener listener;
    private Context context;

    public ImageToolsView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ImageToolsView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        initViews();
    }

    private void initViews() {
        inflate(context, ResourceIds.durec_merge_image_tools_layout, this);
        closeButton = (ImageView) findViewById(ViewIds.merge_image_close);
        closeButton.setOnClickListener(this);
        confirmButton = (ImageView) findViewById(ViewIds.merge_image_confirm);
        confirmButton.setOnClickListener(this);
        durationText = (TextView) findViewById(ViewIds.merge_image_cur_duration);
        seekBar = (SeekBar) findViewById(ViewIds.merge_image_seek_bar);
        // Progress p stands for (p + 1) / 10 seconds, so 0 is 0.1 s and 99 is 10.0 s.
        seekBar.setMax(99);
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                float duration = (progress + 1) / 10f;
                // Example: progress 24 gives 2.5, shown as "2.5s".
                durationText.setText(String.format("%ss", duration));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
        checkBox = (CheckBox) findViewById(ViewIds.merge_image_checkbox);
    }

    public void bindMediaInfo(MergeInfo mergeInfo) {
        // Inverse of the bar mapping: 2500 ms gives 2500 / 1000 * 10 - 1 = 24, which shows as
        // 2.5s.
        int progress = (int) (mergeInfo.getDuration() / 1000f * 10 - 1);
        seekBar.setProgress(progress);
        checkBox.setChecked(false);
    }

    public void dismiss() {
        // GONE also frees the panel's layout space.
        setVisibility(View.GONE);
        if (listener != null) {
            listener.onDismiss();
        }
    }

    @Override
    public void onClick(View v) {
        if (v == closeButton) {
            dismiss();
        } else if (v == confirmButton) {
            if (listener != null) {
                // Example: progress 24 gives 2.5 s, sent as 2500 ms.
                float duration = (seekBar.getProgress() + 1) / 10f;
                listener.onConfirm((long) (duration * 1000), checkBox.isChecked());
            }
            // Runs after onConfirm, so the listener gets onConfirm before onDismiss.
            dismiss();
        }
    }

    public void setOnImageToolListener(ImageToolListener listener) {
        this.listener = listener;
    }

    public interface ImageToolListener {

        void onDismiss();

        void onConfirm(long duration, boolean playVoice);

    }

}
