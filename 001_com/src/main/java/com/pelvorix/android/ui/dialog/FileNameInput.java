package com.pelvorix.android.ui.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;

import com.pelvorix.android.pop.R;
import com.pelvorix.android.ui.theme.ThemeManager;

/**
 * The one-line text field of TextInputDialog: submit hands its trimmed text to the callback, and
 * Enter submits and closes the dialog.
 */
class FileNameInput {
    final Dialog dialog;
    final EditText editText;
    TextInputDialog.StringCallback listener;

    FileNameInput(Activity activity, Dialog dialog) {
        this.dialog = dialog;
        editText = new EditText(activity);
        editText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        editText.setBackgroundResource(R.drawable.editbox_bg);
        editText.setTextColor(ThemeManager.getInstance().getColor2(R.color.drawer_bar_text_color));
        editText.setSingleLine();
        editText.setOnKeyListener((v, keyCode, event) -> {
            if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_ENTER) {
                submit();
                FileNameInput.this.dialog.dismiss();
                return true;
            }
            return false;
        });
    }

    View getView() {
        return editText;
    }

    void setListener(TextInputDialog.StringCallback listener) {
        this.listener = listener;
    }

    void submit() {
        if (listener != null) {
            listener.onResult(editText.getText().toString().trim());
        }
    }
}
