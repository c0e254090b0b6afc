package app.core;

import android.os.Handler;
import android.os.Looper;

import com.pelvorix.dlna.core.DlnaController;

/**
 * One search for renderers on behalf of a page: it reports the devices already known, sends an
 * SSDP search, reports what comes and goes, and ends the search after SEARCH_MILLIS. Every call
 * to the listener comes on the main thread.
 */
public class DlnaDeviceSearch {
    /** The search's length: its 2 s response window and the time to read the devices' descriptions. */
    static final long SEARCH_MILLIS = 6000;

    /** Told of one search's progress and of the devices it sees. */
    public abstract static class DeviceSearchListener {
        public void onDeviceLost(DlnaDevice device) {
            DlnaLog.debug("search lost " + device.getName());
        }

        public abstract void onDeviceChanged(DlnaDevice device);

        public abstract void onSearchFinished();

        public abstract void onSearchStarted();
    }

    private final DeviceSearchListener listener;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable finish = new Runnable() {
        @Override
        public void run() {
            listener.onSearchFinished();
        }
    };
    private final DeviceListener deviceListener = new DeviceListener() {
        @Override
        public void onDeviceAdded(DlnaDevice device) {
            listener.onDeviceChanged(device);
        }

        @Override
        public void onDeviceUpdated(DlnaDevice device) {
            listener.onDeviceChanged(device);
        }

        @Override
        public void onDeviceRemoved(DlnaDevice device) {
            listener.onDeviceLost(device);
        }
    };

    public DlnaDeviceSearch(DeviceSearchListener listener) {
        this.listener = listener;
    }

    public void start() {
        DlnaController controller = DlnaController.getInstance();
        controller.addListener(deviceListener);
        listener.onSearchStarted();
        for (DlnaDevice device : controller.getDevices()) {
            listener.onDeviceChanged(device);
        }
        controller.searchDevices(false);
        handler.postDelayed(finish, SEARCH_MILLIS);
    }

    public void stop() {
        handler.removeCallbacks(finish);
        DlnaController.getInstance().removeListener(deviceListener);
    }

    /** Searches again; with clear, the devices found before are forgotten first. */
    public void restart(boolean clear) {
        stop();
        if (clear) {
            DlnaController.getInstance().searchDevices(true);
        }
        start();
    }
}
