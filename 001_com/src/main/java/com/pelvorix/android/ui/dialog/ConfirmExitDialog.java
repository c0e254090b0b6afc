/*
 * Builds a non-cancelable exit confirmation: the positive button ends the process and the negative
 * button opens the rate page. Mode 2 gives the window the system-alert type, and only mode 1 lets
 * showIfNeeded display it.
 */
package com.pelvorix.android.ui.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.view.WindowManager;

import com.pelvorix.android.util.LinkUtils;

public class ConfirmExitDialog {
    private AppDialog dialog;
    private Context context;

    /**
     * Defaults to 1 for the one-argument constructor; buildDialog reads it, so it is assigned
     * before the dialog is built.
     */
    private int mode = 1;

    public ConfirmExitDialog(Context context) {
        this(context, 1);
    }

    public ConfirmExitDialog(Context context, int mode) {
        this.context = context;
        this.mode = mode;
        buildDialog();
    }

    private void buildDialog() {
        AppDialog.Builder builder = new AppDialog.Builder(context);
        builder.setMessage(2131822930);
        builder.setPositiveButton(2131821189, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                // System.exit(0) ends the whole process right after the dismiss.
                System.exit(0);
            }
        });
        builder.setNegativeButton(2131820578, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                LinkUtils.openRatePage(context);
            }
        });
        dialog = builder.create();
        // Back presses and outside taps cannot close it, so one of the two buttons must be used.
        dialog.setCancelable(false);
        if (mode == 2) {
            dialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
        }
    }

    /**
     * Shows only in mode 1 and only when not already showing, so repeated calls do not open it
     * twice; in any other mode this does nothing.
     */
    public void showIfNeeded() {
        if (mode == 1 && !dialog.isShowing()) {
            dialog.show();
        }
    }

}
