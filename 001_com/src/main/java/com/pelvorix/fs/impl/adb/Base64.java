/*
 * Encodes bytes as padded Base64 text using the standard alphabet, turning every three input bytes
 * into four characters.
 */
package com.pelvorix.fs.impl.adb;

public class Base64 {
    private static final String _base64Str = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/";

    public static String encode(byte[] data) {
        int length = data.length;
        if (length == 0) {
            return "";
        }
        // Capacity is four characters per started group of three bytes, which is exactly the
        // padded output length.
        int groupCount = (int) Math.ceil(((double) length) / 3.0d);
        StringBuffer stringBuffer = new StringBuffer(groupCount * 4);
        int remainder = length % 3;
        int fullEnd = length - remainder;
        int pos = 0;
        // Each full group packs 24 bits and emits four 6-bit indexes into the alphabet.
        while (pos < fullEnd) {
            int second = pos + 1;
            int high = ((data[pos] & 255) << 16) | ((data[second] & 255) << 8);
            int third = second + 1;
            int bits = high | (data[third] & 255);
            stringBuffer.append(_base64Str.charAt(bits >>> 18));
            stringBuffer.append(_base64Str.charAt((bits >>> 12) & 63));
            stringBuffer.append(_base64Str.charAt((bits >>> 6) & 63));
            stringBuffer.append(_base64Str.charAt(bits & 63));
            pos = third + 1;
        }
        if (remainder == 0) {
            return stringBuffer.toString();
        }
        // A lone trailing byte is shifted left 4 to make 12 bits, giving two characters and two
        // padding signs.
        if (remainder == 1) {
            int bits = (data[pos] & 255) << 4;
            stringBuffer.append(_base64Str.charAt(bits >>> 6));
            stringBuffer.append(_base64Str.charAt(bits & 63));
            stringBuffer.append("==");
            return stringBuffer.toString();
        }
        // Two trailing bytes give 16 bits, shifted to 18 for three characters; "Ma" (77, 97) gives
        // 79236, indexes 19, 22, 4, so "TWE=".
        int bits = (((data[pos] & 255) << 8) | (data[pos + 1] & 255)) << 2;
        stringBuffer.append(_base64Str.charAt(bits >>> 12));
        stringBuffer.append(_base64Str.charAt((bits >>> 6) & 63));
        stringBuffer.append(_base64Str.charAt(bits & 63));
        stringBuffer.append("=");
        return stringBuffer.toString();
    }
}
