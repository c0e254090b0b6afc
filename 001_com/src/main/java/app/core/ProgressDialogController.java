/*
 * Shows a progress dialog while a PcsScanner runs and turns the scanner's handler messages into an
 * outcome. showDialog marks the controller active, shows the dialog and starts the scanner;
 * messages that arrive while it is inactive are ignored. Message 1 stores a temporary mode and
 * dismisses the dialog, message 2 hands the result listener to a new AuthDialog, and message 3
 * only shows a toast. Every dismissal clears active and calls onTempModeSet. That call either
 * saves the mode and reports success, or reports failure to the listener if one is still held.
 */
package app.core;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.preference.R;

import com.pelvorix.android.pop.AppSettings;
import com.pelvorix.android.pop.esclasses.ThemedLayoutInflater;
import com.pelvorix.android.statistics.StatisticsManager;
import com.pelvorix.android.ui.dialog.AppDialog;
import com.pelvorix.android.ui.view.ToastUtils;

public class ProgressDialogController {

    private Context context;
    private AppDialog dialog;
    private DialogInterface.OnCancelListener cancelListener;
    private AuthDialog.ResultListener resultListener;
    private LoginManager loginManager;
    private AppSettings appSettings;
    private PcsScanner scanner;
    private boolean silent;
    private boolean recordTime;
    private boolean active = false;

    private String tempMode = null;

    public ProgressDialogController(Context context) {
        this(context, false);
    }

    public ProgressDialogController(Context context, boolean silent) {
        this(context, silent, false);
    }

    /**
     * silent suppresses the success toast, and recordTime stores the time a temporary mode is
     * accepted. setCallback and setCancelListener must be called before message 2 arrives for them
     * to reach the AuthDialog.
     */
    public ProgressDialogController(Context context, boolean silent, boolean recordTime) {
        this.context = context;
        this.recordTime = recordTime;
        this.silent = silent;
        appSettings = AppSettings.getInstance();
        loginManager = LoginManager.getInstance();
        scanner = new PcsScanner(this.context);
        scanner.setHandler(handler);
        buildDialog();
    }

    private void buildDialog() {
        LinearLayout layout = (LinearLayout) ThemedLayoutInflater.from(context).inflate(2131493041, null);
        ((TextView) layout.findViewById(R.id.message)).setText(2131822609);
        AppDialog.Builder builder = new AppDialog.Builder(context);
        builder.setTitle(2131822621);
        builder.setContentView(layout);
        dialog = builder.create();
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                active = false;
                onTempModeSet(tempMode);
            }
        });
        dialog.setCanceledOnTouchOutside(false);
    }

    public void dismissDialog() {
        dialog.dismiss();
    }

    /**
     * Flushes right after putString, so the value is stored before the listener hears of it.
     */
    public void onResult(final String str, final String str1) {
        saveSetting(str, str1);
        appSettings.flush();
        if(resultListener != null) {
            resultListener.onResult(true, str, str1);
        }
    }


    private Handler handler = new Handler(){

        @Override
        public void handleMessage(Message msg) {
            if(!active) return ;
            switch (msg.what) {
            case 2:
                AuthDialog authDialog = new AuthDialog(context);
                authDialog.setListener(resultListener);
                authDialog.setOnCancelListener(cancelListener);
                // Clearing the listener here keeps the dismissal below from also reporting
                // failure: with tempMode still null, onTempModeSet finds no listener to call.
                resultListener = null; //只需一次

                authDialog.show();

                if (msg.obj != null) {
                    ToastUtils.showText(context, (String) msg.obj, Toast.LENGTH_SHORT);
                } else {
                    ToastUtils.showResource(context,
                            2131822608,
                            Toast.LENGTH_SHORT);
                }
                dismissDialog();

                break;
            case 1:
                // Only the first element of the String[] payload is kept; it is applied in
                // onDismiss, after dismissDialog.
                tempMode = ((String[]) msg.obj)[0];
                ProgressDialogController.this.dismissDialog();
                break;
            case 3:
                if(msg.obj != null) {
                    ToastUtils.showText(context, (String) msg.obj, Toast.LENGTH_SHORT);
                }
                break;
            default:
                break;
            }
        }
    };

    /**
     * Example: message 1 with {"abc"} sets mode 2 and temp mode "abc" on LoginManager, saves
     * "pcs_temp_mode"="abc" and calls the listener with true; a user cancel leaves tempMode null
     * and calls it with false.
     */
    private void onTempModeSet(String tempMode) {
        if(tempMode != null) {
            if(recordTime) {
                appSettings.setTempModeTime(System.currentTimeMillis());
            }
            if (loginManager != null) {
                loginManager.setMode(2);
                loginManager.setTempMode(tempMode);
            }
            this.onResult("pcs_temp_mode", tempMode);
            if(!silent) {
                ToastUtils.showResource(context, 2131822610, Toast.LENGTH_SHORT);
            }

        }
        else {
            if(resultListener != null) {
                resultListener.onResult(false, null, null);
            }
        }
    }

    private void saveSetting(final String str, final String str1) {
        appSettings.putString(str, str1);
    }

    public void setCallback(AuthDialog.ResultListener listener) {
        this.resultListener = listener;
    }

    public void setCancelListener(DialogInterface.OnCancelListener dialogListener) {
        this.cancelListener = dialogListener;
        dialog.setOnCancelListener(dialogListener);
    }

    public void showDialog() {
        this.active = true;
        dialog.show();
        stopScan();
        // The shown count is recorded only when a StatisticsManager instance exists.
        if (StatisticsManager.getInstance() != null) {
            AppSettings.getInstance().recordDialogShown();
        }
    }

    /**
     * Runs the scanner through execute; its results come back through handler.
     */
    private void stopScan() {
        scanner.execute();
    }
}
