/*
 * ConnectTask posts this to the UI thread when the connection test returns -1; it shows a fixed
 * string resource as a long toast in the owning dialog's context.
 */
package com.pelvorix.android.ui.dialog;

import android.widget.Toast;

import com.pelvorix.android.ui.view.ToastUtils;

class ShowHostErrorToast implements Runnable {
    final ConnectTask task;

    ShowHostErrorToast(ConnectTask task) {
        this.task = task;
    }

    @Override
    public void run() {
        ToastUtils.show(
                task.owner.context,
                task.owner.context.getResources().getString(
                        2131823297), Toast.LENGTH_LONG);
    }
}
