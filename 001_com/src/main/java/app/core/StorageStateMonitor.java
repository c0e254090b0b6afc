/*
 * Singleton that starts a WifiHotspotHelper on the application context and reports as ready
 * whether the last state it received was 13.
 */
package app.core;

import com.pelvorix.android.pop.FexApplication;

public class StorageStateMonitor implements WifiHotspotHelper.Callback2 {

    /**
     * The holder creates the instance, and so starts the helper, on the first getInstance or
     * isReady call.
     */
    private static class InstanceHolder {
        private static final StorageStateMonitor INSTANCE = new StorageStateMonitor();
    }

    public static StorageStateMonitor getInstance() {
        return InstanceHolder.INSTANCE;
    }

    /**
     * False until a callback reports state 13.
     */
    private boolean ready = false;

    public static boolean isReady() {
        return getInstance().ready;
    }

    private StorageStateMonitor() {
        FexApplication ctx = FexApplication.getInstance();
        WifiHotspotHelper mon = new WifiHotspotHelper(ctx, this);
        mon.start();
    }

    @Override
    public void onStateChanged(int state) {
        ready = (state == 13);
    }
}
