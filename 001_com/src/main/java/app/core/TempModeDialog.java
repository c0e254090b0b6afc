/*
 * Dialog shown on top of parentDialog. While tempMode is true, the temp mode button closes both
 * dialogs. It then either returns the current session through callback or opens a LoginDialog that
 * reports to the same callback. The cancel button, the dialog's cancel button and Back cancel the
 * parent, dismiss this dialog and report false while tempMode holds. The dismiss and confirm
 * buttons close only this dialog. showTempMode switches the text and turns those callback reports
 * off.
 */
package app.core;

import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.pelvorix.android.pop.AppSettings;
import com.pelvorix.android.pop.esclasses.ThemedLayoutInflater;

public class TempModeDialog extends BaseDialog {
    private View contentView;
    private Button tempModeButton, dismissButton, cancelButton;
    private Context context;
    private BaseDialog parentDialog;
    /**
     * Cleared only by showTempMode; while it is true, cancelling reports false and the temp button
     * reports success.
     */
    private boolean tempMode = true;

    public TempModeDialog(Context context, BaseDialog parentDialog) {
        super(context);
        this.parentDialog = parentDialog;
        this.context = context;
        AppSettings.getInstance();
        init();
    }

    /**
     * Cancels the parent first and then closes this dialog; callback is told false only while
     * tempMode is true.
     */
    private void cancelAndDismiss() {
        parentDialog.cancel();
        dismiss();
        if (tempMode && callback != null) {
            callback.onResult(false, null, null);
        }
    }

    private void init() {
        contentView = ThemedLayoutInflater.from(context).inflate(2131493593, null);
        setContentView(contentView);

        dismissButton = (Button) contentView.findViewById(2131296723);
        dismissButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closes only this dialog; the parent stays open.
                dismiss();
            }
        });
        cancelButton = (Button) contentView.findViewById(2131296724);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cancelAndDismiss();
            }
        });

        setTitle(2131821605);
        setCancelButton(getString(2131820616), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                cancelAndDismiss();
            }
        });
        setConfirmButton(getString(2131823034), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dismiss();
            }
        });

        tempModeButton = (Button) contentView.findViewById(2131296727);
        tempModeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                parentDialog.dismiss();
                dismiss();
                // If a session exists, the result goes straight to callback with the
                // "pcs_temp_mode" key. Otherwise the LoginDialog gets the same callback, so the
                // login result reaches the same caller.
                if (LoginManager.getInstance().isLoggedIn()) {
                    if (tempMode) {
                        if (callback != null) {
                            callback.onResult(true, "pcs_temp_mode",
                                    LoginManager.getInstance().getSession());
                        }
                    }
                } else {
                    LoginDialog dialog;
                    // The LoginDialog constructor used depends on whether the parent is in full
                    // mode.
                    if (!parentDialog.isFullMode()) {
                        dialog = new LoginDialog(context, false, true);
                    } else {
                        dialog = new LoginDialog(context);
                    }
                    dialog.setCallback(callback);
                    dialog.open();
                }
            }
        });

    }

    /**
     * Needs init to have run, which the constructor does. Afterwards the temp button is gone, and
     * cancelAndDismiss no longer calls callback.
     */
    public void showTempMode() {
        tempMode = false;
        this.setTitle(2131821609);
        TextView content = (TextView) contentView.findViewById(2131299193);
        content.setText(2131822668);
        tempModeButton.setVisibility(View.GONE);
    }

    @Override
    public void onBackPressed() {
        // Runs the cancel path before the base Back handling.
        cancelAndDismiss();
        super.onBackPressed();
    }
}
