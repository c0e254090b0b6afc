package com.pelvorix.fs.impl.usb;

import android.os.StatFs;

import java.io.File;

/**
 * Space on a mounted USB storage device.
 */
public class UsbStorage {

    /** The free and the total bytes of the device that holds the path. */
    public static long[] getSpaceInfo(String path) throws UsbFsException {
        File device = UsbFsManager.getDevice(path);
        if (device == null || !device.isDirectory()) {
            throw new UsbFsException("no USB device mounted for " + path);
        }
        StatFs sf = new StatFs(device.getPath());
        return new long[] {sf.getAvailableBytes(), sf.getTotalBytes()};
    }
}
