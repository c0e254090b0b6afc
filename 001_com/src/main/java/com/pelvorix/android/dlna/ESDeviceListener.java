/*
 * Logs each device discovery event and, on updates, keeps the casting notification in step with
 * the device that CastManager reports as current.
 */
package com.pelvorix.android.dlna;

import app.core.DeviceListener;
import app.core.DlnaDevice;
import app.core.DlnaLog;
import app.core.DlnaNotifier;

import java.util.List;

public class ESDeviceListener extends DeviceListener {

    @Override
    public void onDeviceAdded(DlnaDevice device) {
        DlnaLog.debug("ESDeviceListener>>onDeviceAdded>>name = " + device.getName()
                + ", isES = " + device.isEsDevice());
    }

    @Override
    public void onDeviceListUpdated(List<DlnaDevice> devices) {
        DlnaLog.debug("ESDeviceListener>>onDeviceListUpdated size = " + devices.size());
    }

    @Override
    public void onDeviceRemoved(DlnaDevice device) {
        DlnaLog.debug("ESDeviceListener>>onDeviceRemoved name = " + device.getName()
                + ", isES = " + device.isEsDevice());
    }

    @Override
    public void onDeviceUpdated(DlnaDevice device) {
        DlnaLog.debug("ESDeviceListener>>onDeviceUpdated name = " + device.getName()
                + ", isES = " + device.isEsDevice());

        // Only the current device drives the notification: it is shown while that device is
        // casting and cleared once it stops, and updates for any other device are only logged.
        if (device.equals(CastManager.getInstance().getCurrentDevice())) {
            if (device.isCasting()) {
                DlnaNotifier.getInstance().showCastDevice();
            } else {
                DlnaNotifier.getInstance().clearNotification();
            }
        }
    }
}
