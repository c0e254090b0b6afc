/*
 * Singleton that turns this device into a DLNA media renderer on top of the stack bound by
 * DlnaController. init passes the context to DlnaController, registers this object as a service
 * listener and starts the engine. On the first successful connect, startRenderer builds the
 * ConnectionManager, AVTransport and RenderingControl services, puts them in a MediaRenderer local
 * device and adds that device to the registry. The AVTransport and RenderingControl services share
 * two LastChange objects with the media players. A background thread fires their pending changes
 * about once a second, and property changes from both services are only logged.
 */
package com.pelvorix.dlna.render;

import android.content.Context;
import android.content.res.AssetManager;
import android.content.res.Resources;

import com.pelvorix.dlna.core.DlnaController;
import com.pelvorix.dlna.core.DlnaServiceListener;
import com.pelvorix.dlna.render.player.DlnaMediaPlayer;
import com.pelvorix.dlna.render.player.MediaPlayers;

import app.core.DlnaLog;
import app.core.DlnaUtils;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.IOException;
import java.io.InputStream;
import java.net.URI;

import org.teleal.cling.UpnpService;
import org.teleal.cling.android.AndroidUpnpService;
import org.teleal.cling.binding.LocalServiceBinder;
import org.teleal.cling.binding.annotations.AnnotationLocalServiceBinder;
import org.teleal.cling.model.DefaultServiceManager;
import org.teleal.cling.model.ServiceManager;
import org.teleal.cling.model.meta.DeviceDetails;
import org.teleal.cling.model.meta.DeviceIdentity;
import org.teleal.cling.model.meta.Icon;
import org.teleal.cling.model.meta.LocalDevice;
import org.teleal.cling.model.meta.LocalService;
import org.teleal.cling.model.meta.ManufacturerDetails;
import org.teleal.cling.model.meta.ModelDetails;
import org.teleal.cling.model.types.UDADeviceType;
import org.teleal.cling.model.types.UDN;
import org.teleal.cling.support.avtransport.lastchange.AVTransportLastChangeParser;
import org.teleal.cling.support.lastchange.LastChange;
import org.teleal.cling.support.renderingcontrol.lastchange.RenderingControlLastChangeParser;

/**
 * DLNA服务端相关管理器
 */
public class DlnaRenderManager extends DlnaServiceListener implements
		PropertyChangeListener {
	private static DlnaRenderManager instance = null;

	private Context context;
	private UpnpService upnpService;
	private LocalService connectionManagerService;
	private LocalService avTransportService;
	private LocalService renderingControlService;
	/**
	 * Each manager creates its service instance lazily on the first getImplementation call,
	 * reading mediaPlayers at that moment.
	 */
	private ServiceManager<RenderConnectionManager> connectionManagerManager;
	private ServiceManager<AVTransportService> avTransportManager;
	private ServiceManager<RenderingControlService> renderingControlManager;

	protected MediaPlayers mediaPlayers;
	private LocalServiceBinder serviceBinder;
	private LocalDevice localDevice;

	/**
	 * The running notifier thread, or null; startNotifier replaces it.
	 */
	private LastChangeNotifier notifier = null;

	private boolean initialized = false;

	/**
	 * Passed both to mediaPlayers.initPlayers and to the service instances, so the players and
	 * services all use the same two objects.
	 */
	private final LastChange avTransportLastChange;
	private final LastChange renderingControlLastChange;

	private DlnaRenderManager() {
		// Set before the LastChange parsers are built, since the SAX XMLReaderFactory reads this
		// property to pick its driver class.
		System.setProperty("org.xml.sax.driver",
				"org.xmlpull.v1.sax2.Driver");
		avTransportLastChange = new LastChange(
				new AVTransportLastChangeParser());
		renderingControlLastChange = new LastChange(
				new RenderingControlLastChangeParser());
	}

	/**
	 * Builds a 48x48 PNG icon with depth 8 from the device_icon.png asset and hands the open
	 * stream to the Icon. It returns null without a context or when the asset can't be opened.
	 */
	private Icon createIcon() {
		InputStream iconInputstream = null;
		try {
			if (context != null) {
				AssetManager am = context.getAssets();
				iconInputstream = am.open("device_icon.png");
				return new Icon("image/png", 48, 48, 8, URI.create("device_icon.png"),
						iconInputstream);
			}
		} catch (Resources.NotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

		return null;
	}

	private void initServices() {
		// The binder is reused. Each read scans one service class's UPnP annotations to build its
		// LocalService description.
		if (serviceBinder == null) {
			serviceBinder = new AnnotationLocalServiceBinder();
		}
		connectionManagerService = serviceBinder
				.read(RenderConnectionManager.class);
		connectionManagerManager = new DefaultServiceManager<RenderConnectionManager>(
				connectionManagerService) {
			@Override
			protected RenderConnectionManager createServiceInstance()
					throws Exception {
				return new RenderConnectionManager();
			}
		};
		connectionManagerService.setManager(connectionManagerManager);

		// The AVTransport instance gets mediaPlayers as it stands when the instance is created, so
		// players set later through setMediaPlayers do not reach an existing instance.
		avTransportService = serviceBinder.read(AVTransportService.class);
		avTransportManager = new DefaultServiceManager<AVTransportService>(
				avTransportService) {
			@Override
			protected AVTransportService createServiceInstance()
					throws Exception {
				return new AVTransportService(avTransportLastChange, mediaPlayers);
			}
		};
		avTransportService.setManager(avTransportManager);

		renderingControlService = serviceBinder
				.read(RenderingControlService.class);
		renderingControlManager = new DefaultServiceManager<RenderingControlService>(
				renderingControlService) {
			@Override
			protected RenderingControlService createServiceInstance()
					throws Exception {
				return new RenderingControlService(
						renderingControlLastChange, mediaPlayers);
			}
		};
		renderingControlService.setManager(renderingControlManager);
	}

	/**
	 * Only sets the flag and drops the reference. The thread exits at its next loop check, after
	 * at most the current firing and sleep.
	 */
	private void stopNotifier() {
		if (notifier != null) {
			notifier.stopped = true;
		}
		notifier = null;
	}

	public static DlnaRenderManager getInstance() {
		if (instance == null) {
			synchronized (DlnaRenderManager.class) {
				if (instance == null)
					instance = new DlnaRenderManager();
			}
		}
		return instance;
	}

	/**
	 * Returns null until DlnaController's service has connected.
	 */
	private UpnpService getUpnpService() {
		AndroidUpnpService service = DlnaController.getInstance()
				.getUpnpService();
		if (service != null) {
			return service.get();
		}

		return null;
	}

	private class LastChangeNotifier extends Thread {

		private boolean stopped = false;

		@Override
		public void run() {
			try {
				while (!stopped) {
					avTransportManager.getImplementation().fireLastChange();
					renderingControlManager.getImplementation().fireLastChange();
					Thread.sleep(1000l);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

		}
	}

	/**
	 * The order matters: DlnaController.init must run before startEngine, which throws otherwise,
	 * and the listener is added first so the connect callback reaches startRenderer.
	 */
	public void init(Context c) {
		context = c.getApplicationContext();
		DlnaController.getInstance().init(context);
		DlnaController.getInstance().addServiceListener(this);
		DlnaController.getInstance().startEngine();
	}

	/**
	 * Takes effect for the services only if called before the first connect creates their
	 * instances.
	 */
	public void setMediaPlayers(MediaPlayers players) {
		mediaPlayers = players;
	}

	private void registerPropertyListeners() {
		try {
			avTransportManager.getImplementation()
					.getPropertyChangeSupport()
					.addPropertyChangeListener(this);
			renderingControlManager.getImplementation()
					.getPropertyChangeSupport()
					.addPropertyChangeListener(this);
		} catch (Exception e) {
			DlnaLog.e("registerPropertyListener throw exception");
		}

	}

	private void startNotifier() {
		stopNotifier();
		notifier = new LastChangeNotifier();
		notifier.start();
	}

	/**
	 * Returns 0 without a context, 1 when the device is built or was already built, and -1 after
	 * an exception. Because initialized is set last, a failed attempt runs again on the next
	 * connect.
	 */
	private int startRenderer() {
		if (context == null) {
			DlnaLog.i("please init at first !!!");
			return 0;
		}

		// initialized is set once the device is built, so later connects keep the existing local
		// device and notifier.
		if (initialized) {
			return 1;
		}
		
		try {
			// Fetched once. If the service is not yet available, upnpService stays null and the
			// device is built but not added to any registry.
			if (upnpService == null) {
				upnpService = getUpnpService();
			}
			if (connectionManagerService == null || avTransportService == null
					|| renderingControlService == null) {
				initServices();
			}
			// Default players only log the URI and metadata on start, so the renderer runs without
			// setMediaPlayers.
			if (mediaPlayers == null) {
				mediaPlayers = new MediaPlayers() {

					@Override
					public void onPlayerStart(final DlnaMediaPlayer player) {
						DlnaLog.i("play uri = "
								+ player.getCurrentUri()
								+ ", metaData = "
								+ player.getCurrentUriMetaData());
					}

				};
			}
			mediaPlayers.initPlayers(avTransportLastChange,
					renderingControlLastChange);
			final String deviceName = DlnaController.getInstance()
					.getHostName();
			final ManufacturerDetails manuDetails = new ManufacturerDetails(
					"Acme", "http://acme.example");
			final ModelDetails modelDetails = new ModelDetails(
					"Acme Explorer",
					"Acme Explorer's DLNA Render on Android",
					"V1",
					"http://acme.example");
			// The UDN comes from DlnaUtils.createUdn each time this block runs.
			final UDN udn = DlnaUtils.createUdn();
			final DeviceIdentity identity = new DeviceIdentity(udn);
			final UDADeviceType type = new UDADeviceType("MediaRenderer", 1);
			final DeviceDetails details = new DeviceDetails(
					deviceName, manuDetails, modelDetails);
			localDevice = new LocalDevice(identity, type, details,
					createIcon(), new LocalService[] {
							connectionManagerService, avTransportService,
							renderingControlService });
			if (upnpService != null) {
				upnpService.getRegistry().addDevice(localDevice);
			}
			// getImplementation here creates the AVTransport and RenderingControl instances, so
			// mediaPlayers is fixed for them from this point.
			registerPropertyListeners();
			startNotifier();
			initialized = true;
			return 1;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return -1;
	}

	@Override
	public void onDisconnected() {
	}

	@Override
	public void onConnected() {
		startRenderer();
	}

	@Override
	public void propertyChange(PropertyChangeEvent event) {
		DlnaLog.i("###" + event.getPropertyName().toLowerCase() + " "
				+ event.getNewValue().toString());
	}
}
