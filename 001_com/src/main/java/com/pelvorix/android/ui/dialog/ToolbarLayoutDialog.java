/*
 * Lets the user choose a one-row or two-row toolbar. The choice starts from the stored setting,
 * and the one and two buttons only change twoMode and the selected state. Confirm writes the
 * setting and calls the listener only when the choice differs from the stored value, then logs a
 * click event and dismisses. The private constructor means instances come only from showDialog,
 * which also records that the dialog was shown.
 */
package com.pelvorix.android.ui.dialog;

import android.content.Context;
import android.os.Bundle;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.pelvorix.android.pop.AppSettings;
import com.pelvorix.android.pop.R;
import com.pelvorix.android.statistics.StatisticsManager;
import com.pelvorix.android.statistics.EventTracker;

import org.json.JSONException;
import org.json.JSONObject;

public class ToolbarLayoutDialog extends ExclusiveDialog {

    private OnConfirmListener listener;
    private String from;
    /**
     * Snapshot of the stored setting at construction; confirm compares against it so that an
     * unchanged choice writes nothing.
     */
    private boolean savedMode;
    private boolean twoMode;
    private TextView twoButton;
    private TextView oneButton;

    private ToolbarLayoutDialog(@NonNull Context context, OnConfirmListener listener, String from) {
        super(context);
        this.listener = listener;
        this.from = from;
        savedMode = AppSettings.getInstance().isToolbarTwoRows();
        twoMode = savedMode;
    }

    private void updateSelection() {
        oneButton.setSelected(!twoMode);
        twoButton.setSelected(twoMode);
    }

    /**
     * Logs a "click" event with the button, page, chosen state ("one" or "two") and source. If
     * building the JSON fails, the event is skipped.
     */
    private void reportClick() {
        JSONObject params = new JSONObject();
        try {
            params.put("btn", "confirm");
            params.put("page", "toolbar_layout_dialog");
            params.put("state", twoMode ? "two" : "one");
            params.put("from", from);
            StatisticsManager.getInstance().logRawEvent("click", params);
        } catch (JSONException ignored) {
        }
    }

    public static void showDialog(@NonNull Context context, @NonNull OnConfirmListener listener, String from) {
        new ToolbarLayoutDialog(context, listener, from).show();
        EventTracker.trackDialogShow("toolbar_layout_dialog", from);
    }

    /**
     * Reports the dialog as not showable when it comes from "first_launch".
     */
    @Override
    protected boolean isShowable() {
        return !"first_launch".equals(from);
    }

    @Override
    protected void onShown() {
        super.onShown();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.toolbar_layout_dialog);

        findViewById(R.id.confirm).setOnClickListener(v -> {
            if (savedMode != twoMode) {
                AppSettings.getInstance().setToolbarTwoRows(twoMode);
                if (listener != null) {
                    listener.onConfirm();
                }
            }
            reportClick();
            dismiss();
        });
        findViewById(R.id.negative).setOnClickListener(v -> dismiss());

        oneButton = findViewById(R.id.one);
        twoButton = findViewById(R.id.two);
        oneButton.setOnClickListener(v -> {
            twoMode = false;
            updateSelection();
        });
        twoButton.setOnClickListener(v -> {
            twoMode = true;
            updateSelection();
        });
        // The initial highlight matches the stored setting before any button is pressed.
        updateSelection();
    }

    public interface OnConfirmListener {
        void onConfirm();
    }
}
