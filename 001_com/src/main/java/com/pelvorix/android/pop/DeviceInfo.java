/*
 * Static accessors over android.os.Build for the device model and SDK level.
 */
package com.pelvorix.android.pop;

import android.os.Build;

import com.pelvorix.android.util.CommonUtils;

public class DeviceInfo
{

    public static String getModel()
    {
        // A blank model comes back as an empty string instead.
        return CommonUtils.isBlank(Build.MODEL) ? "" : Build.MODEL;
    }

    public static int getSdkVersion()
    {
        return Build.VERSION.SDK_INT;
    }
}
