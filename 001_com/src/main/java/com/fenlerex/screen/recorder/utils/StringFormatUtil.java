/*
 * Provides string helpers that strip all whitespace from text and render a byte count as megabytes
 * with two decimals.
 */
package com.fenlerex.screen.recorder.utils;

import android.text.TextUtils;

import java.text.DecimalFormat;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StringFormatUtil {
    private static final DecimalFormat DECIMAL_FORMAT = new DecimalFormat("0.00");

    public static String removeWhitespace(String raw) {
        String result = raw;
        if (!TextUtils.isEmpty(result)) {
            try {
                // The \s* branch also matches empty runs, so every whitespace character is
                // removed. Null or empty input is returned unchanged.
                Pattern pattern = Pattern.compile("\\s*|\t|\r|\n");
                Matcher matcher = pattern.matcher(result);
                result = matcher.replaceAll("");
            } catch (Exception ignored) {
            }
        }
        return result;
    }

    public static String formatMegabytes(long size) {
        // Divides by 1,048,576, so 3,145,728 bytes gives "3.00" and 1,572,864 gives "1.50", using
        // the default locale's decimal symbol.
        return new DecimalFormat("0.00").format((double) size / (1024.0 * 1024));
    }
}
