/*
 * Converts long arrays to and from underscore-separated decimal text, such as {1, -2, 3} and
 * "1_-2_3".
 */
package app.core;

import android.text.TextUtils;

public class LongArrayCodec {
    public static String longArrayToString(long[] array) {
        StringBuilder builder = new StringBuilder();
        if (array != null) {
            for (long l : array) {
                builder.append(String.valueOf(l)).append("_");
            }
            // Strips the trailing separator; a null or empty array leaves the builder empty and
            // yields "".
            int lastSeparator = builder.lastIndexOf("_");
            if (lastSeparator >= 0) {
                builder.delete(lastSeparator, builder.length());
            }
        }

        return builder.toString();
    }

    public static long[] stringToLongArray(String text) {
        if (!TextUtils.isEmpty(text)) {
            try {
                // split drops trailing empty parts, so "1_2_" gives {1, 2}, while "1__2" fails to
                // parse and the method returns null.
                String[] split = text.split("_");
                long[] longs = new long[split.length];

                for (int i = 0; i < split.length; ++i) {
                    longs[i] = Long.valueOf(split[i]).longValue();
                }

                return longs;
            } catch (Exception e) {
                return null;
            }
        }

        return null;
    }
}
