/*
 * Runs on the worker thread that SmbConnectDialog.submit starts: it tests the built SMB address,
 * and on either failure code posts a toast to the UI thread and closes the progress dialog. On
 * success it saves the server in AppSettings under the typed alias or a default one, then posts
 * runnables that notify PathUtils and the dialog's listener. Every UI change goes through the
 * owner's context cast to Activity, so that context must be an Activity.
 */
package com.pelvorix.android.ui.dialog;

import android.app.Activity;

import com.pelvorix.android.pop.AppSettings;
import com.pelvorix.android.statistics.StatisticsManager;
import com.pelvorix.android.util.PathUtils2;
import com.pelvorix.android.util.CommonUtils;

import app.core.ProgressDialogHelper;
import app.core.PathUtils;

class ConnectTask implements Runnable {
    final SmbConnectDialog owner;
    final String address;

    ConnectTask(SmbConnectDialog owner, String address) {
        this.owner = owner;
        this.address = address;
    }

    @Override
    public void run() {
        // Only -1 and -2 stop the task; any other value is treated as success.
        int result = PathUtils.testConnection(address);
        if (result == -1) {
            ((Activity) owner.context).runOnUiThread(new ShowHostErrorToast(this));
            ProgressDialogHelper.dismissProgress();
            return;
        } else if (result == -2) {
            ((Activity) owner.context).runOnUiThread(new ShowFailureToast(this));
            ProgressDialogHelper.dismissProgress();
            return;
        }
        ((Activity) owner.context).runOnUiThread(new ReportSuccessRunnable(this));
        // nameEdit is read from this worker thread; an alias that is blank after trim falls back
        // to PathUtils2.getDefaultName.
        String alias = owner.nameEdit.getText().toString().trim();
        if (alias.length() == 0) {
            alias = PathUtils2.getDefaultName(address);
        }

        if (!owner.editingExisting) {
            AppSettings.getInstance().addServer(address, alias);
        } else {
            // When editing, the entry under remotePath is removed and the new address is added
            // with the order returned for remotePath; a non-blank old alias then overwrites the
            // one just typed.
            String oldAlias = AppSettings.getInstance().getServerAlias(owner.remotePath);// get old alias
            AppSettings.getInstance().removeServer(owner.remotePath);
            AppSettings.getInstance().addServerWithOrder(address, alias, AppSettings.getInstance().getServerOrder(owner.remotePath));
            if (CommonUtils.isNotBlank(oldAlias)) {
                AppSettings.getInstance().setServerAlias(address, oldAlias);// reset old alias
            }
        }

        ProgressDialogHelper.dismissProgress();

        StatisticsManager.getInstance().logCount("ensmbli");

        ((Activity) owner.context).runOnUiThread(new NotifyResultRunnable(this));
    }

}
