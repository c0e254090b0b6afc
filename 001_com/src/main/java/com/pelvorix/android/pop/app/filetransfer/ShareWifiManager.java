/*
 * Finds nearby peers for file sharing over several channels and reports them through
 * DeviceCallback on the main thread: hotspot SSIDs in FileServer's client list, a DeviceDiscovery
 * receiver, a LocalIpProbe scan and two Actions service discoverers built on a worker thread.
 * connectDevice either reports a device at once or joins its hotspot, keeping it as pendingDevice
 * until onWifiStateChanged sees that SSID connected. A delayed clearDevicesTask wipes the found
 * set after a join unless the successful connection cancels it first. start sets the channels up
 * and stop tears them down, with discovererLock guarding the discoverer array that the worker
 * fills.
 */
package com.pelvorix.android.pop.app.filetransfer;

import android.content.Context;
import android.net.NetworkInfo;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Base64;
import android.util.SparseArray;

import androidx.annotation.NonNull;

import com.pelvorix.android.pop.FexApplication;
import com.pelvorix.android.pop.app.filetransfer.utils.DeviceDiscovery;
import com.pelvorix.android.util.ConnectionUtils;
import com.pelvorix.android.util.TaskExecutor;
import com.pelvorix.android.util.HotspotManager;

import app.core.Actions;
import app.core.FileServer;
import app.core.ActionUtils;
import app.core.DeviceInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class ShareWifiManager implements WifiDeviceController, FileServer.ClientListener, FileServer.WifiListener, FileServer.ServerListener {
    private DeviceCallback callback;
    private Context context;
    /**
     * Hotspot device currently being joined; the connectDevice worker sets it, and
     * onWifiStateChanged and its delayed report read it.
     */
    private DeviceInfo pendingDevice;
    /**
     * SSIDs already reported by onClientsChanged, so each hotspot is reported once until stop,
     * clearDevices or clearDevicesTask empties the map. Devices from the other discovery channels
     * are not stored here.
     */
    private Map<String, DeviceInfo> devices = new HashMap<>();
    /**
     * Posted 60 s after a hotspot join starts; if the join's delayed report has not cancelled it
     * by then, it empties the found set and reports a null device as disconnected.
     */
    private Runnable clearDevicesTask = new Runnable() {
        @Override
        public void run() {
            if (ShareWifiManager.this.devices != null) {
                ShareWifiManager.this.devices.clear();
            }
            ShareWifiManager.this.notifyDeviceChanged(null, false);
        }
    };
    private FileServer wifiHelper;
    private StateListener stateListener;
    private DeviceDiscovery hotspotHelper;
    /**
     * Created anew on each start, and stopped and nulled by stop and by a hotspot join.
     */
    private LocalIpProbe deviceScanner = null;
    /**
     * Service discoverers keyed by the type passed to Actions; the start worker fills it and stop
     * empties it, both under discovererLock.
     */
    private final SparseArray<Actions> discoverers = new SparseArray<>();
    private final Object discovererLock = new Object();

    public interface StateListener {
        void onStateChanged(NetworkInfo.DetailedState detailedState);
    }

    /**
     * This object is passed for all three FileServer listener arguments, so its callbacks arrive
     * in onClientsChanged, onWifiStateChanged and onStateChanged.
     */
    public ShareWifiManager(Context context, DeviceCallback cb) {
        this.context = context;
        this.wifiHelper = new FileServer(context, this, this, this);
        this.callback = cb;
    }

    /**
     * Delivers on the main thread: directly when already there, otherwise by posting, so callers
     * on worker threads need no extra hop. With no callback set nothing is delivered.
     */
    private void notifyDeviceChanged(final DeviceInfo device, final boolean connected) {
        if (this.callback != null) {
            if (Looper.myLooper() == Looper.getMainLooper()) {
                this.callback.onDeviceChanged(device, connected);
            } else {
                TaskExecutor.postToMain(new Runnable() {
                    @Override
                    public void run() {
                        ShareWifiManager.this.callback.onDeviceChanged(device, connected);
                    }
                });
            }
        }
    }

    /**
     * Builds an access point device from a hotspot SSID, with the display name from decodeName; no
     * IP is set here, it is filled in once a connection is made.
     */
    private DeviceInfo createDevice(String ssid) {
        DeviceInfo d = new DeviceInfo();
        d.displayName = decodeName(ssid);
        d.ssid = ssid;
        d.isAp = true;
        return d;
    }

    private void notifyDeviceFound(@NonNull final DeviceInfo device) {
        if (this.callback != null) {
            if (Looper.myLooper() == Looper.getMainLooper()) {
                this.callback.onDeviceFound(device);
            } else {
                TaskExecutor.postToMain(new Runnable() {
                    @Override
                    public void run() {
                        ShareWifiManager.this.callback.onDeviceFound(device);
                    }
                });
            }
        }
    }

    /**
     * Decodes the text after the first underscore as Base64; with no underscore indexOf gives -1,
     * so the whole SSID is decoded. A decode failure yields a fixed placeholder name instead of an
     * error.
     */
    private String decodeName(String ssid) {
        String name = ssid.substring(ssid.indexOf("_") + 1);
        try {
            name = new String(Base64.decode(name.getBytes(), Base64.NO_WRAP));
        } catch (Exception e) {
            e.printStackTrace();
            name = "esuser";
        }
        return name;
    }

    // A share hotspot SSID has a Base64 prefix before "_" that decodes to text starting with "-".
    private boolean isHiddenName(String ssid) {
        // SSIDs without an underscore have no prefix to test and are never treated as share
        // hotspots.
        if (!ssid.contains("_")) {
            return false;
        }
        try {
            ssid = ssid.substring(0, ssid.indexOf("_"));
            if (new String(Base64.decode(ssid.getBytes(), Base64.NO_WRAP)).startsWith("-")) {
                return true;
            }
            return false;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Every detailed state goes to the state listener first, whether or not a join is pending.
     */
    @Override
    public void onWifiStateChanged(final WifiInfo info, NetworkInfo.DetailedState ds) {
        if (this.stateListener != null) {
            this.stateListener.onStateChanged(ds);
        }
        if (this.pendingDevice != null && info != null && !TextUtils.isEmpty(info.getSSID())) {
            // Both sides are brought to quoted form before comparing, because getSSID may return
            // the name with or without quotes; a pending SSID X and a reported X both become "X".
            String quotedName = FileServer.WifiNetworkInfo.convertToQuotedString(this.pendingDevice.ssid);
            String connectedSSID = info.getSSID();
            if (!connectedSSID.startsWith("\"")) {
                connectedSSID = FileServer.WifiNetworkInfo.convertToQuotedString(connectedSSID);
            }
            // Reports only when the connected network is the pending SSID and no report has been
            // scheduled yet for this attempt.
            if (ds != null && ds == NetworkInfo.DetailedState.CONNECTED && info != null && connectedSSID.equals(quotedName) && !this.pendingDevice.connecting) {
                // After 3 s, assumed enough for the address to settle, the IP is read, the
                // pending device clear is cancelled and the device is reported as connected.
                TaskExecutor.postToMainDelayed(new Runnable() {
                    @Override
                    public void run() {
                        String ip = ShareWifiManager.this.wifiHelper.getIpAddress();
                        ShareWifiManager.this.pendingDevice.ip = ip;
                        ShareWifiManager.this.pendingDevice.isAp = true;
                        TaskExecutor.cancelOnMain(ShareWifiManager.this.clearDevicesTask);
                        ShareWifiManager.this.notifyDeviceChanged(ShareWifiManager.this.pendingDevice, true);
                    }
                }, 3000L);
                // Set right after posting, so repeated CONNECTED callbacks within the 3 s wait
                // schedule no second report; connectDevice resets it for the next attempt.
                this.pendingDevice.connecting = true;
            }
        }
    }

    @Override
    public void onStateChanged(int state) {
    }

    /**
     * Walks every current client; only SSIDs that pass isHiddenName and are not yet in devices
     * become new devices, so a repeated client change reports nothing new.
     */
    @Override
    public void onClientsChanged() {
        for (int i = 0; i < this.wifiHelper.getClientCount(); i++) {
            String name = this.wifiHelper.getClient(i).getSsid();
            if (isHiddenName(name) && !this.devices.containsKey(name)) {
                DeviceInfo d = createDevice(name);
                this.devices.put(name, d);
                notifyDeviceFound(d);
            }
        }
    }

    /**
     * Starts the file server, then the receiver, the IP probe and a worker that builds the service
     * discoverers. An existing receiver is reused but gets a new listener. Devices from the
     * receiver, the probe and the discoverers go straight to notifyDeviceFound with no duplicate
     * check.
     */
    @Override
    public void start() {
        this.wifiHelper.start();
        if (this.hotspotHelper == null) {
            this.hotspotHelper = new DeviceDiscovery();
        }
        this.hotspotHelper.setListener(new DeviceDiscovery.DeviceListener() {
            @Override
            public void onDeviceFound(DeviceInfo device) {
                ShareWifiManager.this.notifyDeviceFound(device);
            }
        });
        this.hotspotHelper.startReceiving();
        this.deviceScanner = new LocalIpProbe(this.context, new LocalIpProbe.HostListener() {
            @Override
            public void onHostFound(DeviceInfo device) {
                ShareWifiManager.this.notifyDeviceFound(device);
            }
        });
        this.deviceScanner.start();
        new Thread() {
            // Only a discoverer that was created without error is stored.
            private void putDiscoverer(SparseArray<Actions> discoverers, int type) {
                Actions discoverer = createDiscoverer(type);
                if (discoverer != null) {
                    discoverers.put(type, discoverer);
                }
            }

            public void run() {
                // The lock is held while both discoverers are built, so stop cannot close or clear
                // the array while it is half filled.
                synchronized (ShareWifiManager.this.discovererLock) {
                    putDiscoverer(ShareWifiManager.this.discoverers, 1);
                    putDiscoverer(ShareWifiManager.this.discoverers, 3);
                }
            }

            // Creates a discoverer with the application context, registers the found and lost
            // handlers, then queries the service type once. Any exception closes a partly built
            // discoverer and returns null, so putDiscoverer leaves that type out.
            private Actions createDiscoverer(int type) {
                Actions discoverer = null;
                try {
                    discoverer = new Actions(FexApplication.getInstance(), type);
                    discoverer.discoverServices(Actions.SERVICE_TYPE, new Actions.ActionEvent() {
                        public void onServiceFound(Actions.ActionSource info) {
                            // Services without a resolved address are ignored.
                            if (info.address != null) {
                                String localIp = ConnectionUtils.getLocalIpAddress();
                                String ip = info.address.getHostAddress();
                                // skip this device's own service
                                if (TextUtils.isEmpty(ip) || !TextUtils.equals(localIp, ip)) {
                                    // A service becomes a device that is not a hotspot, reached by
                                    // IP and port, so connectDevice reports it without a Wi-Fi
                                    // join. An empty IP is still reported; only an exact match
                                    // with the local address is skipped.
                                    DeviceInfo device = new DeviceInfo();
                                    device.ip = ip;
                                    device.displayName = info.name;
                                    device.isAp = false;
                                    device.ssid = null;
                                    device.port = info.port;
                                    String hostname = info.getAttribute("device");
                                    // A hostname with this suffix overrides the "device"
                                    // attribute, and setName gets android instead.
                                    if (info.hostName.endsWith("-esfileshare.local.")) {
                                        hostname = "android";
                                    }
                                    device.setName(hostname);
                                    ShareWifiManager.this.notifyDeviceFound(device);
                                }
                            }
                        }

                        public void onServiceLost(Actions.ActionSource info) {
                            ActionUtils.process(this, info);
                        }
                    });
                    ArrayList<String> serviceType = new ArrayList<>();
                    serviceType.add(Actions.SERVICE_TYPE);
                    discoverer.queryServices(serviceType, 0);
                    return discoverer;
                } catch (Exception e) {
                    e.printStackTrace();
                    if (discoverer != null) {
                        discoverer.close();
                    }
                    return null;
                }
            }
        }.start();
    }

    @Override
    public void stop() {
        // Failures while stopping the file server or the receiver are swallowed, so the probe, the
        // found set and the discoverers are still shut down.
        try {
            this.wifiHelper.stop();
            if (this.hotspotHelper != null) {
                this.hotspotHelper.stop();
                this.hotspotHelper = null;
            }
        } catch (Exception e) {
        }
        if (this.deviceScanner != null) {
            this.deviceScanner.stop();
            this.deviceScanner = null;
        }
        this.devices.clear();
        // With no discoverers the method returns here; the found set was already cleared above.
        synchronized (this.discovererLock) {
            int n = this.discoverers.size();
            if (n == 0) {
                return;
            }
            // Each discoverer is closed before the array is emptied, so the next start builds
            // fresh ones.
            for (int i = 0; i < n; i++) {
                Actions disc = this.discoverers.get(this.discoverers.keyAt(i));
                if (disc != null) {
                    disc.close();
                }
            }
            this.discoverers.clear();
        }
    }

    /**
     * Hotspot devices need a Wi-Fi join; any other device was found on the current network and is
     * reported as connected right away.
     */
    @Override
    public void connectDevice(final DeviceInfo device) {
        if (device.isAp) {
            String connectedSSID = HotspotManager.getConnectedSsid();
            // The current SSID may be null or unquoted; a null value never matches below, so the
            // join path runs.
            if (connectedSSID != null && !connectedSSID.startsWith("\"")) {
                connectedSSID = FileServer.WifiNetworkInfo.convertToQuotedString(connectedSSID);
            }
            // Already on this hotspot: the IP is read now and the device reported without a join.
            if (FileServer.WifiNetworkInfo.convertToQuotedString(device.ssid).equals(connectedSSID)) {
                device.ip = this.wifiHelper.getIpAddress();
                notifyDeviceChanged(device, true);
                return;
            }
            // Clearing connecting lets the next matching CONNECTED event schedule a report for
            // this device.
            device.connecting = false;
            this.wifiHelper.disconnect();
            // The join runs on a worker; pendingDevice is set there just before connecting, so
            // onWifiStateChanged checks later events against this device. The configuration
            // carries only the quoted SSID and one key management bit.
            new Thread() {
                public void run() {
                    WifiConfiguration conf = new WifiConfiguration();
                    ShareWifiManager.this.pendingDevice = device;
                    conf.SSID = FileServer.WifiNetworkInfo.convertToQuotedString(device.ssid);
                    conf.allowedKeyManagement.set(0);
                    ShareWifiManager.this.wifiHelper.connect(conf);
                }
            }.start();
            // The receiver and IP probe are stopped and nulled during the join; the next start
            // creates them again.
            if (this.hotspotHelper != null) {
                this.hotspotHelper.stop();
                this.hotspotHelper = null;
            }
            if (this.deviceScanner != null) {
                this.deviceScanner.stop();
                this.deviceScanner = null;
            }
            // Wipes the found set after 60 s unless the join's delayed report cancels it first.
            TaskExecutor.postToMainDelayed(this.clearDevicesTask, 60000L);
            return;
        }
        notifyDeviceChanged(device, true);
    }

    /**
     * Empties the map without telling the callback, so the next onClientsChanged reports the same
     * hotspots again.
     */
    public void clearDevices() {
        if (this.devices != null) {
            this.devices.clear();
        }
    }

    /**
     * The listener gets every detailed state that reaches onWifiStateChanged.
     */
    public void setStateListener(StateListener listener) {
        this.stateListener = listener;
    }
}
