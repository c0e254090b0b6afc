/*
 * A broadcast receiver that reacts when a Wi-Fi state broadcast or a connectivity broadcast
 * reports a connected network. After a 200 ms delay on a worker, it asks BackupScheduler to
 * restart each enabled FTP, HTTP, SFTP or WebDAV session that is in the error state described
 * below. Each setting is paired with its own session type number and checked on its own, so
 * several sessions can restart from one broadcast.
 */
package com.pelvorix.android.pop.app;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;

import com.pelvorix.android.pop.FeatureSettings;
import com.pelvorix.android.util.TaskExecutor;

import app.core.BackupScheduler;
import app.core.TaskEvent;

public class NetworkStateReceiver extends BroadcastReceiver {

    private void restoreConnections() {
        //wait a little before start connections
        TaskExecutor.postToWorkerDelayed(() -> {

            FeatureSettings appSettings2 = FeatureSettings.getInstance();

            if (appSettings2.isFtpServerEnabled()) {
                restoreSession(4);
            }

            if (appSettings2.isHttpServerEnabled()) {
                restoreSession(1);
            }

            if (appSettings2.isSftpServerEnabled()) {
                restoreSession(3);
            }

            if (appSettings2.isWebDavServerEnabled()) {
                restoreSession(2);
            }

        }, 200);
    }

    /**
     * A session is restarted only when its error state is 14 and its last result is 9 (no network).
     */
    private void restoreSession(int type) {
        int errorState = BackupScheduler.getInstance().getErrorState(type);
        if (errorState == 14) {

            TaskEvent lastEvent = BackupScheduler.getInstance().getLastEvent(type);
            // A session with no recorded event is left alone.
            if (lastEvent != null) {

                if (lastEvent.code == 9) {

                    // Restarts only the session type that was checked.
                    BackupScheduler.getInstance().startBackup(type, true);
                }
            }
        }
    }

    private void onNetworkConnected() {
        restoreConnections();
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Broadcasts with any other action are ignored.
        if (!WifiManager.NETWORK_STATE_CHANGED_ACTION.equals(intent.getAction())
                && !ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction())) {
            return;
        }
        NetworkInfo info = intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);

        // Only a CONNECTED state triggers a restore. Disconnects and broadcasts without network
        // info do nothing.
        if (info != null && NetworkInfo.State.CONNECTED.equals(info.getState())) {
            onNetworkConnected();
        }
    }

}
