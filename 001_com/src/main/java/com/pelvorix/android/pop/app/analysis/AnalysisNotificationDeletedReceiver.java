/*
 * Handles a broadcast by reading the RemnantScanner.EXTRA_NOTIFICATION_KEY string extra and
 * passing it to onCanceled on the RemnantScanner instance; getStringExtra gives null when that
 * extra is absent.
 */
package com.pelvorix.android.pop.app.analysis;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.pelvorix.android.util.Logger;

public class AnalysisNotificationDeletedReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        final String notificationKey = intent.getStringExtra(RemnantScanner.EXTRA_NOTIFICATION_KEY);
        Logger.print("Notification canceled!");
        RemnantScanner.getInstance().onCanceled(notificationKey);
    }
}
