/*
 * Null-safe MediaFormat getters: each returns the stored value only when the format is non-null
 * and has the key, and otherwise null or the given default.
 */
package com.fenlerex.screen.recorder.media.util;

import android.media.MediaFormat;

import java.nio.ByteBuffer;

public class MediaFormatUtils {
    public static ByteBuffer getByteBuffer(MediaFormat mediaFormat, String key) {
        if (mediaFormat != null && mediaFormat.containsKey(key)) {
            return mediaFormat.getByteBuffer(key);
        }
        return null;
    }

    /**
     * Uses -1 for a missing key, so a caller cannot tell a stored -1 from an absent key.
     */
    public static int getInt(MediaFormat mediaFormat, String key) {
        return getIntOrDefault(mediaFormat, key, -1);
    }

    public static int getIntOrDefault(MediaFormat mediaFormat, String key, int defaultValue) {
        if (mediaFormat != null && mediaFormat.containsKey(key)) {
            return mediaFormat.getInteger(key);
        }
        return defaultValue;
    }

    public static long getLongOrDefault(MediaFormat mediaFormat, String key, final long defaultValue) {
        if (mediaFormat != null && mediaFormat.containsKey(key)) {
            return mediaFormat.getLong(key);
        }
        return defaultValue;
    }
}
