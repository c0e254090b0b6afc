package com.pelvorix.android.pop.app;

import com.pelvorix.android.pop.AppSettings;
import com.pelvorix.android.pop.app.DeviceDiscoveryManager.DeviceListener;
import com.pelvorix.android.pop.app.DeviceDiscoveryManager.DiscoveredDevice;
import com.pelvorix.android.util.CommonUtils;
import com.pelvorix.android.util.ConnectionUtils;
import com.pelvorix.fs.impl.adb.AdbConnector;

import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class AdbDeviceManager implements DeviceListener {
    private static AdbDeviceManager instance;
    /**
     * Matching uses DiscoveredDevice.equals, which compares only host addresses, so contains and
     * remove find a device by its address whatever its name.
     */
    private ArrayList<DiscoveredDevice> devices = new ArrayList<DeviceDiscoveryManager.DiscoveredDevice>();
    private ExecutorService executor;
    private boolean started = false;

    private AdbDeviceManager() {
    }

    public static AdbDeviceManager getInstance() {
        if (instance == null) {
            instance = new AdbDeviceManager();
        }

        return instance;
    }

    @Override
    public void onDeviceRemoved(DiscoveredDevice device) {
        if (!started) {
            return;
        }

        devices.remove(device);
    }

    @Override
    public void onDeviceAdded(DiscoveredDevice device) {
        if (!started) {
            return;
        }

        // A device already in the list is not probed again; it must be removed first.
        if (devices.contains(device)) {
            return;
        } else {
            // skip this device itself
            if (ConnectionUtils.getLocalIpAddress() != null
                    && ConnectionUtils.getLocalIpAddress().equals(device.address.getHostAddress())) {
                return;
            }
            devices.add(device);
        }

        // The probe does network I/O, so it runs on the pool. The executor is non-null here
        // because started is only true after start created it.
        executor.execute(new DeviceConnectTask(device));
    }

    synchronized public void start() {
        if (started) {
            return;
        }

        // Three threads, so at most three devices are probed at once and the rest wait in the
        // pool's queue.
        executor = Executors.newFixedThreadPool((3));
        devices.clear();
        started = true;

        // On an emulator discovery is not restarted here; only the listener is added and a refresh
        // is asked for.
        if(!CommonUtils.isEmulator()) {
            DeviceDiscoveryManager.getInstance().restartDiscovery();
        }
        DeviceDiscoveryManager.getInstance().addListener(this);
        // Has an effect only if discovery is running. Devices that answer arrive through
        // onDeviceAdded.
        DeviceDiscoveryManager.getInstance().refreshServices();
    }

    synchronized public void stop() {
        if (started) {
            DeviceDiscoveryManager.getInstance().removeListener(this);
            devices.clear();
            if (executor != null) {
                // Interrupts probes that are running and drops queued ones, so no further paths
                // are saved after stop.
                executor.shutdownNow();
            }
            started = false;

            if(!CommonUtils.isEmulator()) {
                DeviceDiscoveryManager.getInstance().stop();
            }
        }
    }

    public class DeviceConnectTask implements Runnable {
        private DiscoveredDevice device = null;

        public DeviceConnectTask(DiscoveredDevice device) {
            this.device = device;
        }

        @Override
        public void run() {
            // Port 5555 is probed on the device's IPv4 address.
            if (AdbConnector.canConnect(device.address.getHostAddress(), 5555)) {
                String path = "adb://" + device.address.getHostAddress() + "/";
                AppSettings.getInstance().addServerPath(path, device.name, false);
            }
        }

    }
}
