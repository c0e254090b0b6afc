package com.rennenia.common.utils;

/**
 * Text helpers of the editor.
 */
public class StringUtils {
    /** The number the text holds, blanks around it aside; NumberFormatException for none. */
    public static int toInt(String text) {
        return Integer.parseInt(text.trim());
    }
}
