package com.pelvorix.fs.impl.adb;

import android.content.Context;
import android.text.TextUtils;

/**
 * Reaches Android devices over ADB (adb://host:port/).
 */
public class AdbConnector {

    /** ADB devices are reached over TCP (adb tcpip), which every device this runs on can open. */
    public static boolean isSupported() {
        return true;
    }

    /** The line that names the device an operation runs on, or null when it runs on none. */
    public static String describe(Context context, String deviceId) {
        return TextUtils.isEmpty(deviceId) ? null : "adb://" + deviceId + "/";
    }
}
