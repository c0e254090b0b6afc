/*
 * Adapts ServiceConnection to two callbacks without arguments, dropping the component name and
 * binder. DlnaController also calls onConnected directly when the engine is already connected.
 */
package com.pelvorix.dlna.core;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

public abstract class DlnaServiceListener implements ServiceConnection {

	@Override
	public void onServiceConnected(ComponentName name, IBinder service) {
		onConnected();

	}

	@Override
	public void onServiceDisconnected(ComponentName name) {
		onDisconnected();
	}

	public abstract void onConnected();

	public abstract void onDisconnected();

}
