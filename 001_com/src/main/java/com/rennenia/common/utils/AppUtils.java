package com.rennenia.common.utils;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;

import com.rennenia.common.widget.dialog.CustomDialog;
import com.rennenia.editor.core.CompressTask;
import com.rennenia.editor.core.Editor;
import com.rennenia.editor.core.LayoutResources;
import com.rennenia.editor.core.ViewIdResources;

/**
 * Dialogs the editor asks its user through.
 */
public class AppUtils {
    public interface InputCallback {
        void onInput(CharSequence input);
    }

    /**
     * Asks for one line of text. OK with an empty field keeps the dialog open and says that it
     * can't be empty; otherwise the dialog closes and the callback gets the text.
     *
     * @param hintRes   the field's hint, 0 for none
     * @param inputType the field's InputType, 0 for plain text
     */
    public static void showInputDialog(Context context, int titleRes, int hintRes, CharSequence value,
                                       int inputType, final InputCallback callback) {
        View view = LayoutInflater.from(context).inflate(LayoutResources.je_dialog_input_layout, null);
        final EditText editText = view.findViewById(ViewIdResources.edit_text);
        if (hintRes != 0) {
            editText.setHint(hintRes);
        }
        if (inputType != 0) {
            editText.setInputType(inputType);
        }
        if (value != null) {
            editText.setText(value);
        }
        CustomDialog dialog = new CustomDialog.CustomDialogBuilder(context)
                .setTitleResId(titleRes)
                .setCustomView(view)
                .setNegativeTextResId(CompressTask.je_cancel)
                .setPositiveTextResId(CompressTask.je_ok)
                .setPositiveListener(new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        CharSequence input = editText.getText();
                        if (TextUtils.isEmpty(input)) {
                            editText.setError(editText.getContext().getText(CompressTask.je_cannot_be_empty));
                            return;
                        }
                        dialog.dismiss();
                        callback.onInput(input);
                    }
                })
                .show();
        if (dialog != null) {
            dialog.setInputView(editText);
        }
    }

    /** Tells that the feature needs premium and offers the app's premium page. */
    public static void promptPurchase(final Activity activity, String feature) {
        new CustomDialog.CustomDialogBuilder(activity)
                .setTitle(feature)
                .setMessageResId(CompressTask.premium_support_highlight_current_lan)
                .setNegativeTextResId(CompressTask.je_cancel)
                .setPositiveTextResId(CompressTask.je_ok)
                .setPositiveListener(new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        Editor.openVipPage(activity, 5);
                    }
                })
                .show();
    }
}
