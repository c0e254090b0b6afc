/*
 * Edits two backup settings: whether to back up when opening, which a click toggles, and the
 * backup interval, which is picked in a single-choice dialog. The interval index is stored
 * together with its length in milliseconds, and the backup scheduler is then rescheduled. The
 * label shown is always read back from the stored index.
 */
package com.pelvorix.android.ui.autobackup.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.pelvorix.android.pop.FeatureSettings;
import com.pelvorix.android.ui.dialog.AppDialog;

import app.core.BackupScheduler;

public class AdvancedSettingFragment extends Fragment implements View.OnClickListener {

    private TextView intervalText;
    private CheckBox autoBackupCheck;
    /**
     * Index into intervalOptions. Each tap in the dialog writes it, and updateIntervalText
     * overwrites it with the stored index.
     */
    private int selectedInterval = 2;
    private String[] intervalOptions;

    private void bindViews(View view) {
        intervalOptions = getResources().getStringArray(2130903040);
        getActivity().setTitle(2131820697);
        intervalText = view.findViewById(2131299467);
        autoBackupCheck = view.findViewById(2131299139);
        view.findViewById(2131298763).setOnClickListener(this);
        view.findViewById(2131296611).setOnClickListener(this);
        // The checkbox starts from the stored setting. The label is filled only after
        // intervalOptions is loaded, because updateIntervalText indexes that array.
        autoBackupCheck.setChecked(FeatureSettings.getInstance().isBackupWhenOpening());
        updateIntervalText();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        bindViews(view);
    }

    private void saveInterval() {
        long value;
        // The index maps to milliseconds: 0 gives 30 minutes (1,800,000), 3 gives 6 hours
        // (21,600,000) and 5 gives 7 days (604,800,000, which still fits in an int). Any other
        // index stores 0.
        if (selectedInterval == 0) {
            value = 30 * 60 * 1000;
        } else if (selectedInterval == 1) {
            value = 60 * 60 * 1000;
        } else if (selectedInterval == 2) {
            value = 2 * 60 * 60 * 1000;
        } else if (selectedInterval == 3) {
            value = 6 * 60 * 60 * 1000;
        } else if (selectedInterval == 4) {
            value = 24 * 60 * 60 * 1000;
        } else if (selectedInterval == 5) {
            value = 7 * 24 * 60 * 60 * 1000;
        } else {
            value = 0;
        }
        // Both the length and the index are saved, and the label and the dialog read the index
        // back.
        FeatureSettings.getInstance().setBackupInterval(value);
        FeatureSettings.getInstance().setBackupIntervalIndex(selectedInterval);
        updateIntervalText();
        // Rescheduling after the save lets the scheduler pick up the new interval.
        BackupScheduler.getInstance().reschedule();
    }

    private void updateIntervalText() {
        selectedInterval = FeatureSettings.getInstance().getBackupIntervalIndex();
        // The stored index must lie within the options array, or this lookup throws.
        intervalText.setText(intervalOptions[selectedInterval]);
    }

    private void showIntervalDialog() {
        Context context = getContext();
        AppDialog.Builder builder = new AppDialog.Builder(context);
        builder.setTitle(2131820932);
        // A tap only changes selectedInterval. Nothing is saved until the confirm button runs
        // saveInterval.
        builder.setSingleChoiceItems(2130903040, selectedInterval,
                (dialog, which) -> selectedInterval = which);

        AppDialog dialog = builder.show();
        // Both buttons are attached after the dialog is shown, and the cancel button has no
        // listener.
        dialog.setConfirmButton(getString(2131821189), (dlg, which) -> {
            saveInterval();
            dlg.dismiss();
        });
        dialog.setCancelButton(getString(2131821184), null);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == 2131296611) {
            // The click comes from a different view than the checkbox, so the code flips the
            // checkbox by hand and stores the new value to match.
            if (autoBackupCheck.isChecked()) {
                autoBackupCheck.setChecked(false);
                FeatureSettings.getInstance().setBackupWhenOpening(false);
            } else {
                autoBackupCheck.setChecked(true);
                FeatureSettings.getInstance().setBackupWhenOpening(true);
            }
        } else if (id == 2131298763) {
            showIntervalDialog();
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        return inflater.inflate(2131493281, container, false);
    }
}
