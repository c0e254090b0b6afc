/*
 * Handles a broadcast. If ReceiverHelper reports a block, the broadcast is passed to its blocked
 * handler and nothing else runs. Otherwise BackgroundTasks runs on a new thread. When the app is
 * not restricted or full mode is on, the receiver also starts the ServiceController, but only if
 * the controller reports itself enabled.
 */
package com.pelvorix.fenlerex.explorer.app;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.pelvorix.fenlerex.explorer.AppConfig;
import com.pelvorix.fenlerex.explorer.FexApplication;
import com.pelvorix.fenlerex.util.BackgroundTasks;
import com.pelvorix.fenlerex.util.ReceiverHelper;

import es.ServiceController;

import java.util.Random;

public class StartServiceReceiver extends BroadcastReceiver {

    static {
        new Random();
    }

    private void startServiceIfEnabled(Context context, Intent intent) {
        if (!ServiceController.getInstance().isEnabled()) {
            return;
        }

        ServiceController.getInstance().start();
    }

    @Override
    public void onReceive(final Context ctx, final Intent intent) {
        if (ReceiverHelper.isBlocked()) {
            ReceiverHelper.handleBlocked(ctx.getApplicationContext(), "f_rece_r");
            return;
        }

        // onReceive runs on the main thread, so BackgroundTasks runs on a separate thread. That
        // thread is not awaited, so the service start below proceeds while it runs.
        new Thread(new Runnable() {
            @Override
            public void run() {
                BackgroundTasks.run();
            }
        }).start();

        if (!AppConfig.restricted || FexApplication.getInstance().isFullModeEnabled()) {
            "com.pelvorix.action.PERFNOTIFY".equalsIgnoreCase(intent.getAction());
            startServiceIfEnabled(ctx, intent);
        }
    }
}
