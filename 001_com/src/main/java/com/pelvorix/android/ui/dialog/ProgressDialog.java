package com.pelvorix.android.ui.dialog;

import android.content.Context;
import android.content.DialogInterface;

/**
 * The app's progress dialog: a spinner with a title and a message, shown while a task runs.
 */
public class ProgressDialog extends android.app.ProgressDialog {

    public ProgressDialog(Context context) {
        super(context);
    }

    /** Shows a progress dialog; the listener is told when the user cancels it. */
    public static ProgressDialog showWithListener(Context context, CharSequence title, CharSequence message,
                                                  boolean indeterminate, boolean cancelable,
                                                  DialogInterface.OnCancelListener listener) {
        ProgressDialog dialog = new ProgressDialog(context);
        dialog.setTitle(title);
        dialog.setMessage(message);
        dialog.setIndeterminate(indeterminate);
        dialog.setCancelable(cancelable);
        dialog.setOnCancelListener(listener);
        dialog.show();
        return dialog;
    }
}
