/*
 * Listens for Wi-Fi state broadcasts and passes them to one listener as the class's own state
 * codes. The constructor builds the filter and the receiver, but nothing is received until
 * register is called, and unregister must follow a matching register, since Android throws if the
 * receiver is not registered. Framework states map as follows: disabling to 4, disabled to 5,
 * enabling to 2, enabled to 3, anything else to 6. setEnabled also reports 1 or 4 directly when
 * the system accepts the request.
 */
package app.core;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.wifi.WifiManager;

/**
 * Wifi state change receiver.
 */
public class WifiStateReceiver {
    /**
     * The interface of the status change listener.
     */
    public static interface WifiStateListener {
        /**
         * Called with the mapped state code.
         *
         * @param state state code
         */
        public void onStateChanged(int state);
    }

    /**
     * Only the Wi-Fi state action is handled; the supplicant and network actions in the filter
     * reach this method but are ignored.
     */
    private class StateReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();

            if (WifiManager.WIFI_STATE_CHANGED_ACTION.equals(action)) {
                // The default 4 is the framework's unknown state, which matches none of the four
                // handled cases, so a missing extra is reported as 6.
                notifyState(intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE, 4));
            }
        }
    }

    private WifiStateListener listener;

    /**
     * Taken once from the context and used only by setEnabled.
     */
    private final WifiManager wifiManager;
    private final IntentFilter intentFilter;
    private final BroadcastReceiver stateReceiver;
    private Context context;

    /**
     * Initialize a receiver.
     *
     * @param ctx Context
     * @param l   WifiStateListener
     */
    public WifiStateReceiver(Context ctx, WifiStateListener l) {
        this.stateReceiver = new StateReceiver();
        this.listener = null;
        this.context = ctx;
        this.listener = l;

        // Get the WifiManager
        this.wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);

        // Wifi states need to listen to.
        this.intentFilter = new IntentFilter(WifiManager.WIFI_STATE_CHANGED_ACTION);
        // These two actions are delivered to the receiver but trigger no callback.
        this.intentFilter.addAction(WifiManager.SUPPLICANT_STATE_CHANGED_ACTION);
        this.intentFilter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
    }

    /**
     * The codes sent on are not the framework values. For example, WIFI_STATE_DISABLING (0) is
     * sent as 4 and WIFI_STATE_DISABLED (1) as 5; only enabling (2) and enabled (3) keep their
     * numbers.
     */
    private void notifyState(int state) {
        switch (state) {
            case WifiManager.WIFI_STATE_DISABLING:
                if (this.listener != null)
                    this.listener.onStateChanged(4);
                break;
            case WifiManager.WIFI_STATE_DISABLED:
                if (this.listener != null)
                    this.listener.onStateChanged(5);
                break;
            case WifiManager.WIFI_STATE_ENABLING:
                if (this.listener != null)
                    this.listener.onStateChanged(2);
                break;
            case WifiManager.WIFI_STATE_ENABLED:
                if (this.listener != null)
                    this.listener.onStateChanged(3);
                break;
            default:
                if (this.listener != null)
                    this.listener.onStateChanged(6);
                break;
        }
    }

    /**
     * Cancel listening.
     */
    public void unregister() {
        this.context.unregisterReceiver(this.stateReceiver);
    }

    /**
     * Start listening
     */
    public void register() {
        // Uses the same receiver instance each time, so unregister removes exactly what this call
        // added.
        this.context.registerReceiver(this.stateReceiver, this.intentFilter);
    }

    /**
     * Turns Wi-Fi on or off and notifies the listener; always returns false.
     */
    public boolean setEnabled(boolean enabled) {
        try {
            // The listener is told as soon as the request is accepted, before any broadcast
            // arrives. Disabling can therefore report 4 twice: once here and once from the
            // broadcast for the disabling state.
            if (this.wifiManager.setWifiEnabled(enabled)) {
                if (enabled) {
                    if (this.listener != null)
                        this.listener.onStateChanged(1);
                } else {
                    if (this.listener != null)
                        this.listener.onStateChanged(4);
                }
            }
        } catch (Exception e) {
            // Failures such as a SecurityException are printed and swallowed, and the listener is
            // not notified.
            e.printStackTrace();
        }
        return false;
    }
}
