/*
 * A singleton that runs local-network service discovery through an Actions object. It registers
 * this device under deviceName on port and browses the same service type. Found and lost services
 * become DiscoveredDevice objects and are passed to every registered listener. The constructor
 * registers a connectivity receiver: losing the network stops discovery and closes the FTP server
 * socket, and a Wi-Fi connection with an SSID and a local IP calls start on the FTP server. The
 * discoveryService field is the shared state and is guarded by lock.
 */
package com.pelvorix.android.pop.app;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import com.pelvorix.android.ftp.FtpServer;
import com.pelvorix.android.pop.FexApplication;
import com.pelvorix.android.util.CommonUtils;
import com.pelvorix.android.util.ConnectionUtils;

import app.core.Actions;
import app.core.Actions.ActionEvent;
import app.core.Actions.ActionSource;

import java.net.Inet4Address;
import java.util.ArrayList;

public class DeviceDiscoveryManager implements ActionEvent {

    private static DeviceDiscoveryManager instance;

    /**
     * startDiscovery reads port and deviceName each time, so a change takes effect at the next
     * start.
     */
    public static int port = 42136;
    public static String deviceName = "ESDevice";

    /**
     * Null whenever discovery is not running. startDiscovery is only reached with lock held, from
     * restartDiscovery or the reconnect thread.
     */
    private Actions discoveryService = null;
    private Object lock = new Object();
    private ArrayList<DeviceListener> listeners = new ArrayList<DeviceDiscoveryManager.DeviceListener>();

    public interface DeviceListener {
        public void onDeviceAdded(DiscoveredDevice device);
        public void onDeviceRemoved(DiscoveredDevice device);
    }

    private BroadcastReceiver connectivityReceiver =
            new BroadcastReceiver() {
                public void onReceive(
                            Context context,
                            Intent intent) {
                    // EXTRA_NO_CONNECTIVITY defaults to false when the broadcast leaves it out.
                    boolean noConnectivity = intent.getBooleanExtra(
                                ConnectivityManager.EXTRA_NO_CONNECTIVITY,
                                false);
                    NetworkInfo networkInfo = intent.getParcelableExtra
                                (ConnectivityManager.EXTRA_NETWORK_INFO);
                    // With no network info the broadcast is ignored, even if noConnectivity is
                    // true.
                    if (networkInfo == null) {
                        return;
                    }

                    if (noConnectivity
                                || networkInfo.getState()
                                == NetworkInfo.State.DISCONNECTED) {
                        stopDiscovery();
                        if (FtpServer.getInstance() != null) {
                            FtpServer.getInstance().closeServerSocket();
                        }
                    } else {
                        // A connected non-Wi-Fi network falls through and changes nothing.
                        if (networkInfo.getType()
                                    == ConnectivityManager.TYPE_WIFI) {
                            WifiManager mWm = null;
                            WifiInfo info = null;
                            try {
                                mWm = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
                                info = mWm.getConnectionInfo();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            // If the Wi-Fi service or its connection info can't be read, this is
                            // handled the same as a disconnect.
                            if (mWm == null || info == null) {
                                stopDiscovery();
                                if (FtpServer.getInstance() != null) {
                                    FtpServer.getInstance().closeServerSocket();
                                }
                                return;
                            }
                            if (info.getSSID() != null && ConnectionUtils.getLocalIpAddress() != null) {
                                // Only on an emulator does this receiver restart discovery. On a
                                // device, discovery is started through restartDiscovery.
                                if (CommonUtils.isEmulator()) {
                                    DeviceDiscoveryManager.this.reconnectDiscovery();
                                }
                                if (FtpServer.getInstance() != null) {
                                    FtpServer.getInstance().start(FexApplication.getInstance());
                                }
                            }
                        }
                    }

                }
            };

    /**
     * Runs once, on first getInstance. The receiver is registered on the application, so it stays
     * active as long as the application does.
     */
    private DeviceDiscoveryManager() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        FexApplication.getInstance()
                    .registerReceiver(connectivityReceiver, filter);
    }

    private void startDiscovery() {
        try {
            discoveryService =
                        new Actions(FexApplication.getInstance(), 2);
            discoveryService.registerService(Actions.SERVICE_TYPE, deviceName, port);
            discoveryService.discoverServices(Actions.SERVICE_TYPE, this);
        } catch (Exception e) {
            if (discoveryService != null) {
                discoveryService.close();
                discoveryService = null;
            }
            e.printStackTrace();
        }
    }

    private void stopDiscovery() {
        synchronized (lock) {
            if (discoveryService == null) {
                return;
            }
            // The field is cleared under lock, so callers see discovery as stopped right away. The
            // close thread then needs the same lock, so close runs only after the caller releases
            // it. Calling this while already holding lock works because Java monitors are
            // reentrant.
            final Actions discovery = discoveryService;
            discoveryService = null;
            // close on a separate thread
            new Thread(
                        new Runnable() {

                            @Override
                            public void run() {
                                synchronized (lock) {
                                    if (discovery != null) {
                                        discovery.close();
                                    }
                                }
                            }
                        }
                    ).start();
        }
    }

    /**
     * Takes the part of the name before the first "-", so "Phone-1234" becomes "Phone". A name
     * with no "-" is used whole.
     */
    private DiscoveredDevice toDevice(ActionSource actionSource) {
        // The address is the same object as the source's. Equality between devices depends on that
        // address.
        DiscoveredDevice device = new DiscoveredDevice();
        device.address = actionSource.address;

        // the device name is the part before the first "-"
        String name = actionSource.name;
        int pos = name.indexOf("-");
        device.name = pos >= 0 ? name.substring(0, pos) : name;
        return device;
    }

    /**
     * Two devices are equal when their IPv4 host address strings match. The name is not compared.
     */
    public static class DiscoveredDevice {
        public Inet4Address address;
        public String name;

        @Override
        public boolean equals(Object o) {
            // Null and objects of other classes are never equal to a device.
            if (o == null || (!(o instanceof DiscoveredDevice))) {
                return false;
            }

            if (!this.address.getHostAddress().equals(
                        ((DiscoveredDevice) o).address.getHostAddress()
                    )) {
                return false;
            }

            return true;
        }
    }

    public static DeviceDiscoveryManager getInstance() {
        if (instance == null) {
            instance = new DeviceDiscoveryManager();
        }
        return instance;
    }

    /**
     * Only the main process creates the instance, so only that process registers the connectivity
     * receiver.
     */
    public static void init() {
        if (FexApplication.getInstance().isMainProcess()) {
            DeviceDiscoveryManager.getInstance();
        }
    }

    /**
     * Stops under lock on the calling thread, then starts on a new thread. That thread skips the
     * start if another path has already set discoveryService, so overlapping reconnects leave one
     * service.
     */
    private void reconnectDiscovery() {
        synchronized (lock) {
            if (discoveryService != null) {
                stopDiscovery();
                discoveryService = null;
            }
        }
        new Thread(
                    new Runnable() {
                        @Override
                        public void run() {
                            synchronized (lock) {
                                if (discoveryService != null) {
                                    return;
                                }

                                startDiscovery();
                            }
                        }
                    }
                ).start();
    }

    /**
     * Builds a fresh DiscoveredDevice for each event and passes it to every listener in the order
     * they were added.
     */
    @Override
    public void onServiceFound(ActionSource actionSource) {
        DiscoveredDevice device = toDevice(actionSource);
        for (DeviceListener listener : listeners) {
            listener.onDeviceAdded(device);
        }
    }

    @Override
    public void onServiceLost(ActionSource actionSource) {
        DiscoveredDevice device = toDevice(actionSource);
        for (DeviceListener listener : listeners) {
            listener.onDeviceRemoved(device);
        }
    }

    public void addListener(DeviceListener listener) {
        listeners.add(listener);
    }

    /**
     * Only discovery stops. The connectivity receiver and the listeners stay registered.
     */
    public void stop() {
        stopDiscovery();
    }

    /**
     * The new service starts synchronously on the caller's thread while lock is held. The old one
     * is closed later on the thread stopDiscovery creates.
     */
    public void restartDiscovery() {
        synchronized (lock) {
            if (discoveryService != null) {
                stopDiscovery();
                discoveryService = null;
            }
            startDiscovery();
        }
    }

    /**
     * Does nothing when discovery is not running. Otherwise it queries only the app's own service
     * type.
     */
    public void refreshServices() {
        synchronized (lock) {
            if (discoveryService != null) {
                ArrayList<String> servs = new ArrayList<String>();
                servs.add(Actions.SERVICE_TYPE);

                discoveryService.queryServices(servs, 0);
            }
        }
    }

    public void removeListener(DeviceListener listener) {
        listeners.remove(listener);
    }
}
