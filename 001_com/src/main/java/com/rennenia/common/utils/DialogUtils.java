package com.rennenia.common.utils;

import android.content.Context;
import android.content.DialogInterface;

import com.rennenia.common.widget.dialog.CustomDialog;
import com.rennenia.editor.core.CompressTask;

/**
 * Ready-made dialogs of the editor.
 */
public class DialogUtils {
    public interface ConfirmCallback {
        void onConfirm();
    }

    /** Asks the message; OK calls back, Cancel only closes. */
    public static void showConfirm(Context context, int messageRes, final ConfirmCallback callback) {
        new CustomDialog.CustomDialogBuilder(context)
                .setMessageResId(messageRes)
                .setNegativeTextResId(CompressTask.je_cancel)
                .setPositiveTextResId(CompressTask.je_ok)
                .setPositiveListener(new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        callback.onConfirm();
                    }
                })
                .show();
    }
}
