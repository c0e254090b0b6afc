/*
 * Android service that hosts the UPnP stack that DlnaController binds to. onCreate builds the
 * stack from DlnaConfiguration and swaps in SafeControlPoint and SafeRouter, whose calls catch
 * their own failures. Any Throwable while building is printed and leaves upnpService unset. onBind
 * defers to the base class, whose binder DlnaController casts to AndroidUpnpService.
 */
package com.pelvorix.dlna.core;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;
import android.os.IBinder;

import app.core.DlnaLog;

import org.teleal.cling.UpnpServiceConfiguration;
import org.teleal.cling.android.AndroidUpnpServiceConfiguration;
import org.teleal.cling.android.AndroidUpnpServiceImpl;
import org.teleal.cling.android.AndroidWifiSwitchableRouter;
import org.teleal.cling.controlpoint.ControlPoint;
import org.teleal.cling.model.ModelUtil;
import org.teleal.cling.protocol.ProtocolFactory;
import org.teleal.cling.registry.Registry;
import org.teleal.cling.transport.Router;

public class DlnaUpnpService extends AndroidUpnpServiceImpl {

	@Override
	protected AndroidUpnpServiceConfiguration createConfiguration(
			WifiManager wifiManager) {
		return new DlnaConfiguration(wifiManager);
	}

	@Override
	protected AndroidWifiSwitchableRouter createRouter(
			UpnpServiceConfiguration configuration,
			ProtocolFactory protocolFactory, WifiManager wifiManager,
			ConnectivityManager connectivityManager) {
		// Returns null when the SafeRouter constructor throws. The stack built in onCreate then
		// skips the broadcast registration and passes null on as its router.
		AndroidWifiSwitchableRouter result = null;
		try {
			result = new SafeRouter(configuration, protocolFactory,
					wifiManager, connectivityManager);
		} catch (Throwable e) {
			e.printStackTrace();
		}
		return result;
	}

	@Override
	public IBinder onBind(Intent intent) {
		DlnaLog.i("DlnaUpnpService : onBind");
		return super.onBind(intent);
	}

	@Override
	public void onCreate() {
		DlnaLog.i("DlnaUpnpService : onCreate");
		try {
			final WifiManager wifiManager = (WifiManager) getSystemService(Context.WIFI_SERVICE);
			final ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(
					Context.CONNECTIVITY_SERVICE);
			upnpService = new org.teleal.cling.UpnpServiceImpl(
					createConfiguration(wifiManager)) {
				@Override
				protected ControlPoint createControlPoint(
						ProtocolFactory protocolFactory, Registry registry) {
					ControlPoint controlPoint = new SafeControlPoint(
							getConfiguration(), protocolFactory, registry);
					return controlPoint;
				}

				@Override
				protected Router createRouter(
						ProtocolFactory protocolFactory, Registry registry) {
					// Reaches the outer createRouter through DlnaUpnpService.this, since the
					// anonymous class declares its own createRouter with a different signature.
					AndroidWifiSwitchableRouter router = DlnaUpnpService.this.createRouter(
							getConfiguration(), protocolFactory, wifiManager,
							connectivityManager);
					// The router's connectivity receiver is registered only when a router exists,
					// the code is not on the emulator, and isListeningForConnectivityChanges
					// returns true.
					if (router != null
							&& !ModelUtil.ANDROID_EMULATOR
							&& (isListeningForConnectivityChanges())) {
						registerReceiver(
								router.getBroadcastReceiver(),
								new IntentFilter(
										ConnectivityManager.CONNECTIVITY_ACTION));
					}
					return router;
				}
			};
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		DlnaLog.i("DlnaUpnpService : onDestroy");
	}

}
