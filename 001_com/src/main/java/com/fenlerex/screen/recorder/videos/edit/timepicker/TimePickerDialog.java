/*
 * Wraps a TimePickerView in a DurecDialog with confirm and cancel buttons, sized to fit four
 * wheels side by side. setTime passes the allowed range and the starting value through to the
 * picker. Confirming dismisses the dialog and hands the picker's time, cut down to whole 100 ms
 * steps, to the registered listener.
 */
package com.fenlerex.screen.recorder.videos.edit.timepicker;

import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;

import com.fenlerex.screen.recorder.ui.DurecDialog;

import app.core.DimenRes;
import app.core.ViewIds;
import app.core.ResourceIds;
import app.core.StringIds;

public class TimePickerDialog extends DurecDialog {
    public interface OnTimeConfirmListener {
        void onTimeConfirm(long time);
    }

    private TimePickerView timePickerView;
    private OnTimeConfirmListener timeConfirmListener;

    public TimePickerDialog(Context context) {
        super(context);

        View customView = LayoutInflater.from(context).inflate(ResourceIds.durec_time_picker_dialog_layout, null);
        timePickerView = (TimePickerView) customView.findViewById(ViewIds.time_picker_view);
        setCustomView(customView);

        // Dismissing first does no harm here: dismiss() detaches the wheels, but getTime() only
        // reads the picker's stored millisecond value, which detaching leaves alone.
        setPositiveButton(StringIds.durec_common_confirm, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                TimePickerDialog.this.dismiss();
                if (timeConfirmListener != null) {
                    timeConfirmListener.onTimeConfirm(timePickerView.getTime());
                }
                onConfirmed();
            }
        });
        setNegativeButton(StringIds.durec_common_cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                TimePickerDialog.this.dismiss();
            }
        });

        setCanceledOnTouchOutside(true);

        // Four item widths, plus three gaps, plus padding on both sides, matching the hour,
        // minute, second and tenth wheels laid out in a row.
        int dialogWidth = context.getResources().getDimensionPixelSize(DimenRes.durec_time_pick_width) * 4
                + context.getResources().getDimensionPixelSize(DimenRes.durec_time_pick_margin) * 3
                + context.getResources().getDimensionPixelSize(DimenRes.durec_dialog_padding) * 2;
        setWidth(dialogWidth);
    }

    private void onConfirmed() {
    }

    public void setOnTimeConfirmListener(OnTimeConfirmListener listener) {
        timeConfirmListener = listener;
    }

    public void setTime(int startTime, int endTime, int curTime) {
        if (timePickerView != null) {
            timePickerView.setTimeRange(startTime, endTime, curTime);
        }
    }

    /**
     * Releases the picker's wheels on every dismissal; both buttons reach this through their own
     * dismiss() call.
     */
    @Override
    public void dismiss() {
        super.dismiss();
        if (timePickerView != null) {
            timePickerView.detachWheels();
        }
    }
}
