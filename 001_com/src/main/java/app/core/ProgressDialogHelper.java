/*
 * Keeps at most one ProgressDialog app-wide in static state guarded by lock. showProgress replaces
 * any showing dialog with a new indeterminate, cancelable one, and dismissProgress posts the
 * dismissal to the handler's thread.
 */
package app.core;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;

import com.pelvorix.android.pop.view.FileExplorerActivity;

public class ProgressDialogHelper {
    /**
     * Handler() binds to the Looper of the thread that loads the class, so that thread must have
     * one.
     */
    private static Handler handler = new Handler();
    private static ProgressDialog progressDialog = null;
    /**
     * True from a show until a posted dismissal completes; a user cancel does not clear it.
     */
    private static boolean showing = false;
    private static Object lock = new Object();

    public static final void dismissProgress() {
        synchronized (lock) {
            if (!showing) {
                return;
            }
            // Dismissal runs later and only for the dialog current at this call. The state is
            // cleared in finally even if dismiss throws.
            final ProgressDialog dialog = progressDialog;
            handler.post(new Runnable() {
                @Override
                public void run() {
                    synchronized (lock) {
                        // If showProgress replaced the dialog before this runs, the identity check
                        // leaves the new one open.
                        if (dialog != null && ProgressDialogHelper.progressDialog == dialog) {
                            try {
                                dialog.dismiss();
                            } catch (Exception e) {
                            } finally {
                                ProgressDialogHelper.progressDialog = null;
                                ProgressDialogHelper.showing = false;
                            }
                        }
                    }
                }
            });
        }
    }

    public static final void showProgressById(Context context, int titleId, int messageId) {
        // Both ids are resolved as string resources of the given context.
        showProgress(context, context.getString(titleId), context.getString(messageId));
    }

    public static final void showProgress(final Context context, final String title, final String message) {
        synchronized (lock) {
            // Only a dialog still marked as showing is dismissed, and errors from dismiss are
            // ignored.
            if (showing && progressDialog != null) {
                try {
                    progressDialog.dismiss();
                } catch (Exception e) {
                }
            }
            showing = true;
            // The arguments after the message make it indeterminate and cancelable; the dialog is
            // built and shown on the calling thread.
            progressDialog = ProgressDialog.show(context, title, message, true, true, new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialogInterface) {
                    if (context instanceof FileExplorerActivity) {
                        return;
                    }
                }
            });
            progressDialog.show();
        }
    }
}
