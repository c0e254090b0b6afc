package com.pelvorix.android.ui.preference;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

import androidx.preference.EditTextPreference;

import com.pelvorix.android.ui.dialog.AppDialog;

/**
 * A text setting edited in the app's own dialog; OK saves the text.
 */
public class CustomEditTextPreference extends EditTextPreference {

    public CustomEditTextPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void showDialog() {
        EditText input = new EditText(getContext());
        input.setText(getText());
        AppDialog dialog = new AppDialog(getContext());
        dialog.setTitle(getDialogTitle());
        dialog.setContentView(input);
        dialog.setConfirmButton(getContext().getString(android.R.string.ok), (d, which) -> {
            String value = input.getText().toString();
            if (callChangeListener(value)) {
                setText(value);
            }
            d.dismiss();
        });
        dialog.setCancelButton(getContext().getString(android.R.string.cancel), null);
        dialog.show();
    }
}
