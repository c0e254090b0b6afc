package app.core;

/**
 * A plain stand-in for the Bluetooth session of bt://, which needs a Bluetooth device this build
 * does not have: there is no session, so refreshing it finds nothing to refresh.
 */
public class BluetoothSessionManager {

    private static final BluetoothSessionManager instance = new BluetoothSessionManager();

    public static BluetoothSessionManager getInstance() {
        return instance;
    }

    /** Looks again for the paired devices; without a Bluetooth device there are none. */
    public void refresh() {
    }
}
