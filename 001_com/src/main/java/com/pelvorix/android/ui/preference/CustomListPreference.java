package com.pelvorix.android.ui.preference;

import android.content.Context;
import android.util.AttributeSet;

import androidx.preference.ListPreference;

import com.pelvorix.android.ui.dialog.AppDialog;

/**
 * A list setting that asks in the app's own dialog: one choice, saved when tapped.
 */
public class CustomListPreference extends ListPreference {

    public CustomListPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void showDialog() {
        AppDialog dialog = new AppDialog(getContext());
        dialog.setTitle(getDialogTitle());
        dialog.setItems(getEntries(), findIndexOfValue(getValue()), (d, which) -> {
            String value = getEntryValues()[which].toString();
            if (callChangeListener(value)) {
                setValue(value);
            }
            d.dismiss();
        });
        dialog.show();
    }
}
