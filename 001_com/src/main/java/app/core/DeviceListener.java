package app.core;

import java.util.List;

/**
 * Told of the DLNA devices the search finds, loses or sees change; every call comes on the main
 * thread.
 */
public abstract class DeviceListener {
    public void onDeviceAdded(DlnaDevice device) {
    }

    public void onDeviceRemoved(DlnaDevice device) {
    }

    public void onDeviceUpdated(DlnaDevice device) {
    }

    public void onDeviceListUpdated(List<DlnaDevice> devices) {
    }
}
