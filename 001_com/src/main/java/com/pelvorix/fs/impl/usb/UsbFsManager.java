package com.pelvorix.fs.impl.usb;

import java.io.File;

/**
 * The USB storage devices the paths name: "usb://<device>/..." or "/mnt/media_rw/<device>/...".
 */
public class UsbFsManager {

    /** The root of the USB device that holds the path (its name is the device's), or null. */
    public static File getDevice(String path) {
        String prefix = path == null ? null : path.startsWith("usb://") ? "usb://"
                : path.startsWith("/mnt/media_rw/") ? "/mnt/media_rw/" : null;
        if (prefix == null || path.length() == prefix.length()) {
            return null;
        }
        int end = path.indexOf('/', prefix.length());
        return new File("/mnt/media_rw/" + (end < 0 ? path.substring(prefix.length()) : path.substring(prefix.length(), end)));
    }
}
