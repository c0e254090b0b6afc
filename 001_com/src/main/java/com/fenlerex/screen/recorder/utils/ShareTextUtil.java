/*
 * Returns different share text by flavor: when FlavorUtils reports the feature enabled, it gives
 * two store links on separate lines, and otherwise a single store page address.
 */
package com.fenlerex.screen.recorder.utils;

import android.content.Context;

public class ShareTextUtil {
    public static String getShareText(Context context) {
        if (FlavorUtils.isFseEnabled(context)) {
            return "\nAndroid: https://goo.gl/s9D6Mf\niOS: https://goo.gl/nXnxyN";
        } else {
            String default_url = "https://mobile.baidu.com/item?docid=11011695&f0" +
                    "=search_searchContent%400_appBaseNormal%400";
            return default_url;
        }
    }
}
