package com.pelvorix.android.ui.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

/**
 * The one-line field of an input dialog: submit hands its text, blanks around it dropped, to the
 * listener; an empty field hands on nothing. The keyboard's done key submits and closes the dialog.
 */
public class FileNameInput {
    private final EditText editText;
    private TextInputDialog.StringCallback listener;

    public FileNameInput(Activity activity, final Dialog dialog) {
        editText = new EditText(activity);
        editText.setSingleLine(true);
        editText.setImeOptions(EditorInfo.IME_ACTION_DONE);
        editText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, android.view.KeyEvent event) {
                submit();
                dialog.dismiss();
                return true;
            }
        });
    }

    public View getView() {
        return editText;
    }

    public void setListener(TextInputDialog.StringCallback listener) {
        this.listener = listener;
    }

    public void submit() {
        String text = editText.getText().toString().trim();
        if (listener != null && !text.isEmpty()) {
            listener.onResult(text);
        }
    }
}
