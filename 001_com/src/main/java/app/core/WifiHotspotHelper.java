package app.core;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

/**
 * Watches this phone's Wi-Fi connection for the transfer screens and turns Wi-Fi on when a
 * transfer runs over a shared network.
 */
public class WifiHotspotHelper {

    public interface Callback2 {
        void onWifiStateChanged(WifiInfo wifiInfo, NetworkInfo.DetailedState detailedState);
    }

    private final Context context;
    private final Callback2 callback;
    private final WifiManager wifiManager;
    private BroadcastReceiver receiver;

    public WifiHotspotHelper(Context context, Callback2 callback) {
        this.context = context.getApplicationContext();
        this.callback = callback;
        this.wifiManager = (WifiManager) this.context.getSystemService(Context.WIFI_SERVICE);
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

    /** Turns Wi-Fi on, so that the peers on the same network reach the server. */
    public void start() {
        if (!wifiManager.isWifiEnabled()) {
            wifiManager.setWifiEnabled(true);
        }
    }
}
