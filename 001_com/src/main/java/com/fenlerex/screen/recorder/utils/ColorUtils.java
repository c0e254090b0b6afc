/*
 * Converts a packed ARGB colour int into a "#AARRGGBB" hex string, one two-digit lowercase pair
 * per channel.
 */
package com.fenlerex.screen.recorder.utils;

import android.graphics.Color;

public class ColorUtils {

    /**
     * @param color like 0xFF000033
     * @return hex string like #FF000033
     */
    public static String argbToHex(int color) {
        StringBuffer hex = new StringBuffer();
        String alphaHex = Integer.toHexString(Color.alpha(color));
        String redHex = Integer.toHexString(Color.red(color));
        String greenHex = Integer.toHexString(Color.green(color));
        String blueHex = Integer.toHexString(Color.blue(color));
        // Integer.toHexString drops leading zeros, so each channel is padded to two digits; for
        // example, 0xFF000033 gives "ff", "0"→"00", "0"→"00" and "33", which yields "#ff000033".
        if (alphaHex.length() == 1) {
            alphaHex = "0" + alphaHex;
        }
        if (redHex.length() == 1) {
            redHex = "0" + redHex;
        }
        if (greenHex.length() == 1) {
            greenHex = "0" + greenHex;
        }
        if (blueHex.length() == 1) {
            blueHex = "0" + blueHex;
        }
        return hex.append("#")
                .append(alphaHex).append(redHex).append(greenHex).append(blueHex)
                .toString();
    }
}
