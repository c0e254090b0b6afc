package com.pelvorix.android.ui.preference;

import android.content.Context;
import android.util.AttributeSet;

import androidx.preference.DialogPreference;

import com.pelvorix.android.widget.DirectoryPickerDialog;

/**
 * A folder setting chosen in the folder picker; the folder shown when OK is tapped is saved.
 */
public class DirChoosePreference extends DialogPreference {

    public DirChoosePreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void showDirectoryPicker() {
        DirectoryPickerDialog picker = new DirectoryPickerDialog(getContext(), getPersistedString("/"), null);
        picker.setFoldersOnly(true);
        picker.setTitle(getDialogTitle());
        picker.setConfirmButton(getContext().getString(android.R.string.ok), (d, which) -> {
            String path = picker.getCurrentPath();
            if (callChangeListener(path)) {
                persistString(path);
                setSummary(path);
            }
            picker.dismiss();
        });
        picker.show();
    }
}
