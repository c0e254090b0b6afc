package com.pelvorix.android.util;

/**
 * The charsets an archive's entry names can be read in; the first lets the archive's reader
 * choose (UTF-8 when the archive marks it, else the reader's default).
 */
public class EncodingUtils {
    public static final String[] CHARSETS = {"AUTO", "UTF-8", "GBK", "Big5", "Shift_JIS", "EUC-KR", "windows-1251", "ISO-8859-1"};
    public static final String[] ENCODINGS = CHARSETS;
}
