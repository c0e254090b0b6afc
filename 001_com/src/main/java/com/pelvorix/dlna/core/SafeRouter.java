/*
 * Router that wraps each enable, disable, lock and send call of the Wi-Fi-switchable base router
 * in a catch-all that prints the Throwable. A failed enable or disable reports false, and a failed
 * stream send returns null. A failed lock or datagram send returns normally, so callers see an
 * error only through those results.
 */
package com.pelvorix.dlna.core;

import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;

import java.util.concurrent.locks.Lock;

import org.teleal.cling.UpnpServiceConfiguration;
import org.teleal.cling.android.AndroidWifiSwitchableRouter;
import org.teleal.cling.model.message.OutgoingDatagramMessage;
import org.teleal.cling.model.message.StreamRequestMessage;
import org.teleal.cling.model.message.StreamResponseMessage;
import org.teleal.cling.protocol.ProtocolFactory;

public class SafeRouter extends AndroidWifiSwitchableRouter {

	public SafeRouter(UpnpServiceConfiguration configuration,
			ProtocolFactory protocolFactory, WifiManager wifiManager,
			ConnectivityManager connectivityManager) {
		super(configuration, protocolFactory, wifiManager, connectivityManager);
	}

	@Override
	public boolean disable() {
		boolean result = false;
		try {
			result = super.disable();
		} catch (Throwable e) {
			e.printStackTrace();
		}
		return result;
	}

	@Override
	public boolean enable() {
		boolean result = false;
		try {
			result = super.enable();
		} catch (Throwable e) {
			e.printStackTrace();
		}
		return result;
	}

	@Override
	protected void lock(Lock lock) {
		try {
			super.lock(lock);
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}

	@Override
	public void send(OutgoingDatagramMessage msg) {
		try {
			super.send(msg);
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void lock(Lock lock, int msTimeout) {
		try {
			super.lock(lock, msTimeout);
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}

	@Override
	public StreamResponseMessage send(StreamRequestMessage streamRequestMessage) {
		// Null stands for every failure of the base send, so callers must treat null as no
		// response.
		StreamResponseMessage result = null;
		try {
			result = super.send(streamRequestMessage);
		} catch (Throwable e) {
			e.printStackTrace();
		}
		return result;
	}

}
