/*
 * Static helpers for WebVTT parsing: percentages, timestamps and the file header line.
 */
package app.core;

import com.google.android.exoplayer.ParserException;
import com.google.android.exoplayer.util.ParsableByteArray;

import java.util.regex.Pattern;

public final class WebvttParseUtil {

    /**
     * Matches an optional byte-order mark, then WEBVTT, optionally followed by a space or tab and
     * any text.
     */
    private static final Pattern HEADER_PATTERN = Pattern.compile("^\ufeff?" + "WEBVTT" + "(( |\t).*)?$");

    /**
     * Parses a percentage string
     */
    public static float parsePercentage(String s) throws NumberFormatException {
        if (!s.endsWith("%")) {
            throw new NumberFormatException("Percentages must end with %");
        }
        // For example, "50%" gives 0.5.
        return Float.parseFloat(s.substring(0, s.length() - 1)) / 100;
    }

    /**
     * Parses a webvtt timestamp
     */
    public static long parseTimestampUs(String s) throws NumberFormatException  {
        String[] parts = s.split("\\.", 2);

        long value = 0;
        // Each colon group is a base-60 digit. For example, "01:02.500" gives 62 seconds, then (62
        // * 1000 + 500) * 1000 = 62,500,000 microseconds.
        for (String group : parts[0].split(":")) {
            value = value * 60 + Long.parseLong(group);
        }

        return (value * 1000 + Long.parseLong(parts[1])) * 1000;
    }

    /**
     * Checks the WEBVTT header
     */
    public static void checkHeader(ParsableByteArray input) throws ParserException {
        String header = input.d();
        // A missing header line is rejected the same way as a mismatched one.
        if (header == null || !HEADER_PATTERN.matcher(header).matches()) {
            throw new ParserException("Expected WEBVTT. Got " + header);
        }
    }

}
