package com.pelvorix.fenlerex.explorer.netfs.utils;

import android.util.Base64;

/**
 * Helpers for HTTP requests of the network file systems.
 */
public class HttpUtils {

    public static String base64Encode(byte[] data) {
        return Base64.encodeToString(data, Base64.NO_WRAP);
    }

    public static byte[] base64Decode(String text) {
        return Base64.decode(text, Base64.DEFAULT);
    }
}
