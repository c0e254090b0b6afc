package com.pelvorix.android.pop.app.filetransfer;

import app.core.DeviceInfo;

/**
 * Finds the phones to send to and joins the one picked (ShareWifiManager).
 */
public interface WifiDeviceController {
    void start();

    void stop();

    void connectDevice(DeviceInfo device);
}
