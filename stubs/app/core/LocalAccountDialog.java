package app.core;

import android.app.Activity;
import android.content.DialogInterface;

import com.pelvorix.android.pop.AppSettings;
import com.pelvorix.android.ui.dialog.AppDialog;

/**
 * Stand-in for signing in to the cloud drive with the account saved on this device (a sign-in
 * service, not rebuilt): it names the saved account; confirming signs that local account in again
 * with the token the token service kept for it, or fails when it was never signed in.
 */
public class LocalAccountDialog {
    private final AppDialog dialog;
    private AuthDialog.ResultListener listener;

    public LocalAccountDialog(Activity activity) {
        dialog = new AppDialog(activity);
        dialog.setMessage(AppSettings.getInstance().getLoginAccount(0L));
        dialog.setConfirmButton(activity.getString(android.R.string.ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface d, int which) {
                d.dismiss();
                if (listener != null) {
                    String token = CloudAccountChecker.getSavedToken();
                    listener.onResult(token != null, AppSettings.getInstance().getLoginAccount(0L), token);
                }
            }
        });
    }

    public void showDialog() {
        dialog.show();
    }

    public void setListener(AuthDialog.ResultListener listener) {
        this.listener = listener;
    }

    public void setCancelListener(DialogInterface.OnCancelListener cancelListener) {
        dialog.setOnCancelListener(cancelListener);
    }
}
