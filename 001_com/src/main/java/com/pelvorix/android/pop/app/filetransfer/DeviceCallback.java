/*
 * Callback through which discovered devices and their connection changes are reported.
 */
package com.pelvorix.android.pop.app.filetransfer;

import app.core.DeviceInfo;

public interface DeviceCallback {
    void onDeviceChanged(DeviceInfo device, boolean connected);

    void onDeviceFound(DeviceInfo device);
}
