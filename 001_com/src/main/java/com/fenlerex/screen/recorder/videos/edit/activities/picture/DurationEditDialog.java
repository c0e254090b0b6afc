/*
 * Wraps a DurecDialog holding two time pickers for a picture's start and end time. Callers set
 * both ranges and the listener before show(). The OK button checks the pair and calls onConfirm.
 * Any other dismissal, such as the cancel button or a touch outside, reaches onCancel through the
 * dismiss listener, which uses the confirmed flag to tell the two apart.
 */
package com.fenlerex.screen.recorder.videos.edit.activities.picture;

import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;

import com.fenlerex.screen.recorder.ui.DurecDialog;
import com.fenlerex.screen.recorder.videos.edit.timepicker.TimePickerView;

import app.core.DimenRes;
import app.core.StringIds;
import app.core.ToastUtils;
import app.core.ViewIds;
import app.core.ResourceIds;

public class DurationEditDialog {
    private DurecDialog dialog;
    private TimePickerView startPicker;
    private TimePickerView endPicker;
    private DurationEditListener listener;
    /**
     * Set just before the dismiss that follows a valid confirm, so the dismiss listener skips
     * onCancel in that case.
     */
    private boolean confirmed;

    public DurationEditDialog(Context context) {
        dialog = new DurecDialog(context);
        LayoutInflater inflater = LayoutInflater.from(context.getApplicationContext());
        View view = inflater.inflate(ResourceIds.durec_picture_display_duration_edit_dialog, null);
        dialog.setCustomView(view);
        bindButtons(view);
        dialog.setCloseButtonVisible(false);
        dialog.setCanceledOnTouchOutside(true);
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (!confirmed && null != listener) {
                    listener.onCancel();
                }
            }
        });
        dialog.setTitle(StringIds.durec_picture_display_duration_dialog_title);
        // The width fits four picker columns, three gaps and padding on both sides; with 60, 8 and
        // 16 px that is 240 + 24 + 32 = 296 px.
        int width = context.getResources().getDimensionPixelSize(DimenRes.durec_caption_time_pick_width) * 4
                + context.getResources().getDimensionPixelSize(DimenRes.durec_caption_time_pick_margin) * 3
                + context.getResources().getDimensionPixelSize(DimenRes.durec_dialog_padding) * 2;
        dialog.setWidth(
                width
        );
    }


    private void bindButtons(View parentView) {
        startPicker = (TimePickerView) parentView.findViewById(ViewIds.start_time_picker);
        endPicker = (TimePickerView) parentView.findViewById(ViewIds.end_time_picker);
        parentView.findViewById(ViewIds.neg_btn).setOnClickListener(v -> dialog.dismiss());
        parentView.findViewById(ViewIds.pos_btn).setOnClickListener(v -> {
            long start = startPicker.getTime();
            long end = endPicker.getTime();
            // Invalid pairs show a toast and return before dismiss, so the dialog stays open for
            // correction; for example, 2000 to 2800 is rejected and 2000 to 3000 is accepted.
            if (start >= end) {
                ToastUtils.show(StringIds.durec_subtitles_time_warn);
                return;
            }
            // a picture has to stay at least one second
            if (start + 1000L > end) {
                ToastUtils.show(StringIds.durec_subtitle_duration_limit_prompt);
                return;
            }
            confirmed = true;
            if (listener != null) {
                listener.onConfirm(start, end);
            }
            dialog.dismiss();
        });
    }

    public void setEndRange(long min, long max, long end) {
        // The millisecond values are cast to int for the picker.
        endPicker.setTimeRange((int) min, (int) max, (int) end);
    }

    public void setListener(DurationEditListener listener) {
        this.listener = listener;
    }

    public void setStartRange(long min, long max, long start) {
        startPicker.setTimeRange((int) min, (int) max, (int) start);
    }

    public void show() {
        dialog.show();
    }

    public interface DurationEditListener {
        /**
         * 确定
         *
         * @param startTime  起始时间
         * @param endTime    结束时间
         */
        void onConfirm(long startTime, long endTime);

        void onCancel();
    }
}
