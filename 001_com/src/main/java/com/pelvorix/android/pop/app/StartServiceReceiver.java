/*
 * Handles each broadcast by first returning early, after reporting, when the application instance
 * is missing. Otherwise it starts startup work on a separate thread. When the readiness check flag
 * is on and the application is not ready, it stops there. A package-removed broadcast that is not
 * part of an update opens the uninstall monitor for that package. Last, the SD notification is
 * refreshed, but only if access has been granted.
 */
package com.pelvorix.android.pop.app;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.pelvorix.android.pop.AppFlags;
import com.pelvorix.android.pop.FexApplication;
import com.pelvorix.android.util.AppNullUtils;

import app.core.SdNotificationManager;
import app.core.StartupHelper;

import java.util.Random;

public class StartServiceReceiver extends BroadcastReceiver {
    static {
        new Random();
    }

    private void checkPending(Context context, Intent intent) {
        if (!SdNotificationManager.getInstance().isAccessGranted()) {
            return;
        }
        SdNotificationManager.getInstance().update();
    }

    @Override // android.content.BroadcastReceiver
    public void onReceive(Context context, final Intent intent) {
        if (AppNullUtils.isAppNull()) {
            AppNullUtils.reportAppNull(context.getApplicationContext(), "f_rece_r");
            return;
        }
        // The startup work is started before the readiness check, so it runs even when the rest of
        // this method is skipped.
        new Thread(new Runnable() {
            @Override // java.lang.Runnable
            public void run() {
                StartupHelper.start();
            }
        }).start();
        if (AppFlags.checkReady && !FexApplication.getInstance().isReady()) {
            return;
        }
        if ("com.pelvorix.action.PERFNOTIFY".equalsIgnoreCase(intent.getAction())) {
        }
        // an app removed (not updated): offer its leftover folders, under its package name
        if (Intent.ACTION_PACKAGE_REMOVED.equals(intent.getAction())
                && !intent.getBooleanExtra(Intent.EXTRA_REPLACING, false)) {
            // The scheme-specific part of the broadcast's data URI is the removed package's name,
            // and it is passed as both arguments.
            String pkg = intent.getData().getSchemeSpecificPart();
            UninstallMonitorActivity.launchForUninstall(context, pkg, pkg);
        }
        checkPending(context, intent);
    }
}
