package com.pelvorix.fs.impl.adb;

/**
 * Standard Base64 encoder with "=" padding.
 */
public class Base642 {
    private static final String _base64Str = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/";

    public static String encode(byte[] bArr) {
        int length = bArr.length;
        // Empty input gives an empty string.
        if (length == 0) {
            return "";
        }
        // Four output characters per started group of three bytes: 5 bytes give ceil(5/3)=2
        // groups, 8 characters.
        int ceil = (int) Math.ceil(((double) length) / 3.0d);
        StringBuffer stringBuffer = new StringBuffer(ceil * 4);
        int i = length % 3;
        int i2 = length - i;
        int i3 = 0;
        // Packs each full three-byte group into 24 bits and emits four 6-bit indexes.
        while (i3 < i2) {
            int i4 = i3 + 1;
            int b = ((bArr[i3] & 255) << 16) | ((bArr[i4] & 255) << 8);
            int i5 = i4 + 1;
            int b2 = b | (bArr[i5] & 255);
            stringBuffer.append(_base64Str.charAt(b2 >>> 18));
            stringBuffer.append(_base64Str.charAt((b2 >>> 12) & 63));
            stringBuffer.append(_base64Str.charAt((b2 >>> 6) & 63));
            stringBuffer.append(_base64Str.charAt(b2 & 63));
            i3 = i5 + 1;
        }
        if (i == 0) {
            return stringBuffer.toString();
        }
        if (i == 1) {
            // One leftover byte is shifted left 4 to fill 12 bits, giving two characters and "==".
            int i6 = (bArr[i3] & 255) << 4;
            stringBuffer.append(_base64Str.charAt(i6 >>> 6));
            stringBuffer.append(_base64Str.charAt(i6 & 63));
            stringBuffer.append("==");
            return stringBuffer.toString();
        }
        // Two leftover bytes make 16 bits, shifted left 2 to 18, giving three characters and "=".
        int i7 = (((bArr[i3] & 255) << 8) | (bArr[i3 + 1] & 255)) << 2;
        stringBuffer.append(_base64Str.charAt(i7 >>> 12));
        stringBuffer.append(_base64Str.charAt((i7 >>> 6) & 63));
        stringBuffer.append(_base64Str.charAt(i7 & 63));
        stringBuffer.append("=");
        return stringBuffer.toString();
    }
}
