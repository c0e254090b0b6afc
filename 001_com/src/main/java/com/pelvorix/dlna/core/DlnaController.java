/*
 * Singleton that binds DlnaUpnpService, tracks the binding state, and exposes the bound UPnP stack
 * for searches, action execution and device lookup. Callers must call init before startEngine.
 * startEngine binds the service. When the binding completes, the connection callback stores the
 * service, notifies the registered DlnaServiceListeners, attaches the device registry listener and
 * sends a first search. Discovered devices then flow from the Cling registry into deviceList,
 * which DeviceListener callers observe through addListener.
 */
package com.pelvorix.dlna.core;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

import app.core.DeviceListener;
import app.core.DeviceRegistryListener;
import app.core.DlnaDevice;
import app.core.DlnaLog;
import app.core.DlnaUtils;

import java.net.InetAddress;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.teleal.cling.UpnpServiceConfiguration;
import org.teleal.cling.android.AndroidUpnpService;
import org.teleal.cling.controlpoint.ActionCallback;
import org.teleal.cling.model.meta.Device;
import org.teleal.cling.model.types.UDN;
import org.teleal.cling.registry.Registry;
import org.teleal.cling.transport.spi.NetworkAddressFactory;

/**
 * DLNA开发入口类
 */
public class DlnaController {
	/**
	 * Binding states; init also stores 0, which is none of these and marks the controller as
	 * initialized but not yet bound.
	 */
	public static final int DISCONNECTED = -1;
	public static final int CONNECTIONING = 1;
	public static final int CONNECTED = 2;

	private int connectionState = DISCONNECTED;
	private Context context;
	private Registry registry;
	private static DlnaController instance = null;

	private final DeviceRegistryListener deviceList = new DeviceRegistryListener();
	private AndroidUpnpService upnpService;
	/**
	 * Copy-on-write lets the connect and disconnect callbacks iterate while other threads add
	 * listeners, without a ConcurrentModificationException.
	 */
	private final List<DlnaServiceListener> serviceListeners = new CopyOnWriteArrayList<DlnaServiceListener>();

	private final ServiceConnection serviceConnection = new ServiceConnection() {
		public void onServiceConnected(ComponentName className, IBinder service) {
			DlnaLog.i("DLNA onServiceConnected");
			try {
				// The binder is cast directly, so it must be the one DlnaUpnpService.onBind
				// returns. Listeners are notified before bindRegistry runs, so the first search
				// has not been sent when they are called.
				upnpService = (AndroidUpnpService) service;
				connectionState = CONNECTED;
				for (DlnaServiceListener listener : serviceListeners) {
					listener.onServiceConnected(className, service);
				}
				
				bindRegistry();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		public void onServiceDisconnected(ComponentName className) {
			DlnaLog.i("DLNA onServiceDisconnected");
			connectionState = DISCONNECTED;
			for (DlnaServiceListener listener : serviceListeners)
				listener.onServiceDisconnected(className);
		}
	};

	public static DlnaController getInstance() {
		if (instance == null) {
			synchronized (DlnaController.class) {
				if (instance == null)
					instance = new DlnaController();
			}
		}
		return instance;
	}

	private DlnaController() {

	}

	/**
	 * The listener is registered before existing remote devices are copied, so a device found
	 * between the two steps still reaches the list by at least one path. The search that follows
	 * keeps existing entries.
	 */
	private void bindRegistry() {
		registry = upnpService.getRegistry();
		registry.addListener(deviceList);
		deviceList.addDevices(registry.getRemoteDevices());

		// 开始搜索设备
		searchDevices(false);
	}

	public void executeAction(ActionCallback action) {
		if (upnpService != null) {
			upnpService.getControlPoint().execute(action);
		}
	}

	/**
	 * Returns null when udn or the registry is null; the registry is set only once the service has
	 * connected. The true argument is Cling's root-only flag.
	 */
	public Device findDevice(String udn) {
		if (udn != null && registry != null) {
			return registry.getDevice(UDN.valueOf(udn), true);
		}
		return null;
	}

	/**
	 * 获取UpnpServiceConnection对象
	 */
	public AndroidUpnpService getUpnpService() {
		return upnpService;
	}

	/**
	 * 获取当前控制点下的所有设备
	 */
	public List<DlnaDevice> getDevices() {
		return deviceList.getDevices();
	}

	/**
	 * 获取当前设备名称
	 * 
	 * @return  设备名称
	 */
	public String getHostName() {
		return DlnaUtils.getHostName();
	}

	/**
	 * 获取当前设备ip地址
	 * 
	 * @return ip地址
	 */
	public String getIpAddress() {
		// Uses the first bind address reported by the stack's network address factory. If the
		// service is unbound, the array is empty, or anything throws, it falls back to
		// DlnaUtils.getFallbackIpAddress.
		try {
			if (upnpService != null && upnpService.get() != null) {
				UpnpServiceConfiguration c = upnpService.get().getConfiguration();
				NetworkAddressFactory factory = c
						.createNetworkAddressFactory();
				InetAddress[] addr = factory.getBindAddresses();
				if (addr != null && addr.length > 0) {
					return addr[0].getHostAddress();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return DlnaUtils.getFallbackIpAddress();
	}

	public void init(Context c) {
		// A second call after a successful init is ignored, because the state is then 0 or higher
		// and the context is set. Only a DISCONNECTED controller, or one without a context, is
		// initialized again.
		if (connectionState != -1 && context != null) {
			return;
		}

		connectionState = 0;
		this.context = c.getApplicationContext();
		DlnaUtils.init(context, true);
	}

	/**
	 * 注册DlnaServiceListener
	 */
	public void addServiceListener(DlnaServiceListener serviceListener) {
		if (!serviceListeners.contains(serviceListener)) {
			serviceListeners.add(serviceListener);
		}
	}

	public void addListener(DeviceListener listener) {
		deviceList.addListener(listener);
	}

	/**
	 * 刷新设备管理器中的设备列表
	 */
	public void refresh() {
		searchDevices(true);
	}

	/**
	 * With clearExistDevice set, remote devices are dropped from the registry first, so refresh
	 * rebuilds the list from fresh responses. The search is sent only when bound and the network
	 * is ready, with an MX of 2 seconds.
	 */
	public void searchDevices(boolean clearExistDevice) {
		if (clearExistDevice && upnpService != null) {
			upnpService.getRegistry().removeAllRemoteDevices();
		}
		if (upnpService != null && DlnaUtils.isNetworkReady()) {
			upnpService.getControlPoint().search(2);
		}
	}

	/**
	 * 启动DLNA服务
	 */
	public synchronized void startEngine() {
		DlnaLog.i("DLNA : startEngine");

		// DISCONNECTED here means init has not run or the service has disconnected, because init
		// moves the state to 0.
		if (context == null || connectionState == DISCONNECTED) {
			throw new IllegalArgumentException("please init first!!");
		}
		// A bind that throws is ignored, which leaves the state at CONNECTIONING.
		if (upnpService == null || connectionState != CONNECTED) {
			connectionState = CONNECTIONING;
			Intent intent = new Intent(context, DlnaUpnpService.class);
			try {
				context.bindService(intent, serviceConnection,
						Context.BIND_AUTO_CREATE);
			} catch (RuntimeException e) {
				// binding failures are ignored
			}

			ConnectivityReceiver.register(context);
		} else if (connectionState == CONNECTED) {
			for (DlnaServiceListener listener : serviceListeners)
				listener.onConnected();
		}
	}

	public void removeListener(DeviceListener listener) {
		deviceList.removeListener(listener);
	}

	public void removeDevice(DlnaDevice device) {
		if (deviceList != null)
			deviceList.notifyDeviceFound(device);
	}
}
