/*
 * Re-initializes DlnaUtils and has DlnaController clear its remote devices and search again each
 * time Android broadcasts a connectivity change. register attaches a new receiver for that
 * broadcast and returns it.
 */
package com.pelvorix.dlna.core;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;

import app.core.DlnaUtils;

public class ConnectivityReceiver extends BroadcastReceiver{
	public static ConnectivityReceiver register(Context context) {
		ConnectivityReceiver receiver = new ConnectivityReceiver();
		context.registerReceiver(receiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
		return receiver;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		DlnaUtils.init(context, true);
		DlnaController.getInstance().refresh();
	}
}
