/*
 * Runs when an analysis notification is dismissed: it reads the notification id from the intent
 * extra and asks the helper singleton to cancel it.
 */
package com.pelvorix.fenlerex.explorer.app.analysis;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.pelvorix.fenlerex.util.Logger;

public class AnalysisNotificationDeletedReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		// Returns null when the extra is absent, and that null is passed unchanged to
		// cancelNotification.
		String id = intent.getStringExtra(AnalysisNotificationHelper.EXTRA_ID);
		Logger.log("Notification canceled!");
		AnalysisNotificationHelper.getInstance().cancelNotification(id);
	}
}
