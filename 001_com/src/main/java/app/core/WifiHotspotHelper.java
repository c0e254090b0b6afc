package app.core;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.NetworkInfo;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import com.pelvorix.android.util.HotspotManager;

/**
 * Watches this phone's Wi-Fi connection for the transfer screens and turns Wi-Fi on when a
 * transfer runs over a shared network; for the Wi-Fi sharing screen it makes the hotspot and
 * follows its state.
 */
public class WifiHotspotHelper {

    public interface Callback2 {
        void onWifiStateChanged(WifiInfo wifiInfo, NetworkInfo.DetailedState detailedState);
    }

    /** Told the hotspot's state (WifiManager's WIFI_AP_STATE_*: 10 disabling, 11 off, 12 enabling, 13 on). */
    public interface HotspotStateListener {
        void onHotspotStateChanged(int state);
    }

    private final Context context;
    private final Callback2 callback;
    private final WifiManager wifiManager;
    private BroadcastReceiver receiver;
    private HotspotStateListener hotspotListener;

    public WifiHotspotHelper(Context context, Callback2 callback) {
        this.context = context.getApplicationContext();
        this.callback = callback;
        this.wifiManager = (WifiManager) this.context.getSystemService(Context.WIFI_SERVICE);
    }

    public WifiHotspotHelper(Context context, HotspotStateListener listener) {
        this(context, (Callback2) null);
        this.hotspotListener = listener;
    }

    public void register() {
        if (receiver != null) {
            return;
        }
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent intent) {
                NetworkInfo info = intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
                if (info != null) {
                    callback.onWifiStateChanged(wifiManager.getConnectionInfo(), info.getDetailedState());
                }
            }
        };
        context.registerReceiver(receiver, new IntentFilter(WifiManager.NETWORK_STATE_CHANGED_ACTION));
    }

    public void unregister() {
        if (receiver != null) {
            context.unregisterReceiver(receiver);
            receiver = null;
        }
    }

    /**
     * Turns Wi-Fi on, so that the peers on the same network reach the server; a hotspot watcher
     * starts following the hotspot's state instead.
     */
    public void start() {
        if (hotspotListener != null) {
            if (receiver == null) {
                receiver = new BroadcastReceiver() {
                    @Override
                    public void onReceive(Context c, Intent intent) {
                        hotspotListener.onHotspotStateChanged(intent.getIntExtra("wifi_state", 14));
                    }
                };
                context.registerReceiver(receiver, new IntentFilter("android.net.wifi.WIFI_AP_STATE_CHANGED"));
            }
            return;
        }
        if (!wifiManager.isWifiEnabled()) {
            wifiManager.setWifiEnabled(true);
        }
    }

    public void stop() {
        unregister();
    }

    /** Asks for a hotspot with the configuration's name and key; its state comes back to the watcher. */
    public void enableHotspot(WifiConfiguration config) {
        try {
            wifiManager.setWifiApConfiguration(config);
        } catch (SecurityException e) {
            // only the system may name the hotspot; the local-only hotspot gets its own name
        }
        if (!HotspotManager.setHotspotEnabled(config, true)) {
            HotspotManager.startHotspot();
        }
    }

    public void disableHotspot() {
        HotspotManager.stopHotspot();
    }

    /** The hotspot's name and key as the system keeps them, else the local-only hotspot's. */
    public WifiConfiguration getHotspotConfiguration() {
        try {
            return wifiManager.getWifiApConfiguration();
        } catch (SecurityException e) {
            return HotspotManager.getHotspotConfig();
        }
    }
}
