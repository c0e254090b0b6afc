package app.core;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.pelvorix.android.pop.app.filetransfer.FileTransferServer;

/**
 * This phone's transfer server ({@link FileTransferServer}) as the screens that receive or share
 * use it: started and stopped with the screen, and the hotspot's state it is reached over
 * reported to the receive screen. For the Wi-Fi sharing screen it is also this phone's Wi-Fi
 * (WifiManagerWrapper): starting the server turns Wi-Fi on, stopping it turns Wi-Fi off.
 */
public class FileServer extends WifiManagerWrapper {

    /** The start of the name of a hotspot that this app makes to share over. */
    public static final String SSID_PREFIX = "FenleRex_";

    /** Told the hotspot's state (WifiManager's WIFI_AP_STATE_*: 11 off, 12 enabling, 13 on). */
    public interface ServerListener {
        void onStateChanged(int state);
    }

    private final ServerListener serverListener;
    private BroadcastReceiver apReceiver;

    /**
     * The receive screen passes no client or Wi-Fi listener (null); it is told the hotspot's
     * state only.
     */
    public FileServer(Context context, ClientListener clientListener, WifiListener wifiListener, ServerListener serverListener) {
        super(context, clientListener, wifiListener, null);
        this.serverListener = serverListener;
    }

    /** The Wi-Fi sharing screen's: told the networks, the connection and Wi-Fi's state. */
    public FileServer(Context context, ClientListener clientListener, WifiListener wifiListener, ServerStateListener stateListener) {
        super(context, clientListener, wifiListener, stateListener);
        this.serverListener = null;
    }

    public void startServer() {
        try {
            FileTransferServer.getInstance();
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (serverListener != null && apReceiver == null) {
            apReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context c, Intent intent) {
                    serverListener.onStateChanged(intent.getIntExtra("wifi_state", 14));
                }
            };
            context.registerReceiver(apReceiver, new IntentFilter("android.net.wifi.WIFI_AP_STATE_CHANGED"));
        }
        if (wifiState != null) {
            wifiState.setEnabled(true);
        }
    }

    public void stopServer() {
        if (wifiState != null) {
            wifiState.setEnabled(false);
        }
        if (apReceiver != null) {
            context.unregisterReceiver(apReceiver);
            apReceiver = null;
        }
        try {
            FileTransferServer.stop();
        } catch (java.io.IOException e) {
            e.printStackTrace();
        }
    }
}
