package app.core;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.text.TextUtils;
import android.text.format.Formatter;

import java.util.ArrayList;
import java.util.List;

/**
 * This phone's Wi-Fi as the sharing screen shows it: Wi-Fi turned on and off (its state told as
 * WifiStateReceiver's codes), the networks a scan finds with the connected one first, joining one,
 * and each change of the connection.
 */
public class WifiManagerWrapper {

    /** Told when the list of networks changes. */
    public interface ClientListener {
        void onClientsChanged();
    }

    /** Told each change of the Wi-Fi connection. */
    public interface WifiListener {
        void onWifiStateChanged(WifiInfo wifiInfo, NetworkInfo.DetailedState state);
    }

    /** Told Wi-Fi's state: 1 asked on, 2 enabling, 3 on, 4 disabling, 5 off, 6 unknown. */
    public interface ServerStateListener {
        void onServerStateChanged(int state);
    }

    protected final Context context;
    private final WifiManager wifiManager;
    private final ClientListener clientListener;
    private final WifiListener wifiListener;
    protected WifiStateReceiver wifiState;
    private final List<WifiNetworkInfo> networks = new ArrayList<>();
    private NetworkInfo.DetailedState connectionState;
    private BroadcastReceiver receiver;

    public WifiManagerWrapper(Context context, ClientListener clientListener, WifiListener wifiListener, ServerStateListener stateListener) {
        this.context = context.getApplicationContext();
        this.wifiManager = (WifiManager) this.context.getSystemService(Context.WIFI_SERVICE);
        this.clientListener = clientListener;
        this.wifiListener = wifiListener;
        if (stateListener != null) {
            this.wifiState = new WifiStateReceiver(this.context, stateListener::onServerStateChanged);
        }
    }

    /** Follows Wi-Fi's state, the connection and the scans, and starts a scan. */
    public void start() {
        if (receiver != null) {
            return;
        }
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent intent) {
                if (WifiManager.NETWORK_STATE_CHANGED_ACTION.equals(intent.getAction())) {
                    NetworkInfo info = intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
                    if (info == null) {
                        return;
                    }
                    connectionState = info.getDetailedState();
                    if (wifiListener != null) {
                        wifiListener.onWifiStateChanged(wifiManager.getConnectionInfo(), connectionState);
                    }
                }
                updateNetworks();
            }
        };
        IntentFilter filter = new IntentFilter(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION);
        filter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
        context.registerReceiver(receiver, filter);
        if (wifiState != null) {
            wifiState.register();
        }
        wifiManager.startScan();
    }

    public void stop() {
        if (receiver != null) {
            context.unregisterReceiver(receiver);
            receiver = null;
        }
        if (wifiState != null) {
            wifiState.unregister();
        }
    }

    private void updateNetworks() {
        networks.clear();
        WifiInfo connected = wifiManager.getConnectionInfo();
        String connectedSsid = connected != null ? getDisplaySsid(connected.getSSID()) : null;
        List<String> seen = new ArrayList<>();
        for (ScanResult result : wifiManager.getScanResults()) {
            if (TextUtils.isEmpty(result.SSID) || seen.contains(result.SSID)) {
                continue;
            }
            seen.add(result.SSID);
            WifiNetworkInfo network = new WifiNetworkInfo(result);
            if (result.SSID.equals(connectedSsid) && connectionState != null) {
                network.wifiInfo = connected;
                network.state = connectionState;
                networks.add(0, network);
            } else {
                networks.add(network);
            }
        }
        if (clientListener != null) {
            clientListener.onClientsChanged();
        }
    }

    public int getClientCount() {
        return networks.size();
    }

    /** The network at the position, or null outside the list. */
    public WifiNetworkInfo getClient(int position) {
        return position >= 0 && position < networks.size() ? networks.get(position) : null;
    }

    /** The network's name and its line below: its connection state, else its security. */
    public String[] getClientInfo(int position) {
        WifiNetworkInfo network = networks.get(position);
        String summary = network.state != null ? NetworkStateFormatter.format(context, network.state)
                : context.getResources().getStringArray(2130903070)[network.security];
        return new String[]{network.ssid, summary};
    }

    /** Joins the network the configuration names. */
    public void connect(WifiConfiguration config) {
        int id = wifiManager.addNetwork(config);
        if (id != -1) {
            wifiManager.enableNetwork(id, true);
        }
    }

    /** The address of the network's gateway: the phone whose hotspot this one joined. */
    public String getIpAddress() {
        return Formatter.formatIpAddress(wifiManager.getDhcpInfo().gateway);
    }

    /** Leaves the network joined. */
    public void disconnect() {
        wifiManager.disconnect();
    }

    /** The name without the quotes WifiInfo puts around it. */
    public static String getDisplaySsid(String ssid) {
        if (ssid != null && ssid.length() > 1 && ssid.startsWith("\"") && ssid.endsWith("\"")) {
            return ssid.substring(1, ssid.length() - 1);
        }
        return ssid;
    }

    /** A network a scan found. */
    public static class WifiNetworkInfo {
        final String ssid;
        /** 0 open, 1 WEP, 2 WPA/WPA2 PSK, 3 802.1x EAP (the names' array 2130903070). */
        final int security;
        /** The link's protocol (the array 2130903071), -1 when the scan gives none. */
        final int linkSecurityType;
        /** The signal level, 0 to 3. */
        final int status;
        NetworkInfo.DetailedState state;
        WifiInfo wifiInfo;

        WifiNetworkInfo(ScanResult result) {
            ssid = result.SSID;
            String caps = result.capabilities;
            if (caps == null) {
                security = 0;
                linkSecurityType = -1;
            } else if (caps.contains("WEP")) {
                security = 1;
                linkSecurityType = 1;
            } else if (caps.contains("EAP")) {
                security = 3;
                linkSecurityType = 4;
            } else if (caps.contains("PSK")) {
                security = 2;
                linkSecurityType = caps.contains("WPA2") ? 3 : 2;
            } else {
                security = 0;
                linkSecurityType = 0;
            }
            status = WifiManager.calculateSignalLevel(result.level, 4);
        }

        /** The SSID in quotes, as WifiConfiguration takes it. */
        public static String convertToQuotedString(String ssid) {
            return "\"" + ssid + "\"";
        }

        public String getSsid() {
            return ssid;
        }

        public int getSecurity() {
            return security;
        }

        public int getLinkSecurityType() {
            return linkSecurityType;
        }

        public int getStatus() {
            return status;
        }

        /** The connection's state for the connected network, else null. */
        public NetworkInfo.DetailedState getState() {
            return state;
        }

        public WifiInfo getWifiInfo() {
            return wifiInfo;
        }
    }

    /** Words for a connection's state. */
    public static class NetworkStateFormatter {
        public static String format(Context context, NetworkInfo.DetailedState state) {
            switch (state) {
                case CONNECTED:
                    return context.getString(2131822950);
                case OBTAINING_IPADDR:
                    return context.getString(2131822962);
                case AUTHENTICATING:
                    return context.getString(2131822982);
                default:
                    return context.getString(2131823641);
            }
        }
    }
}
