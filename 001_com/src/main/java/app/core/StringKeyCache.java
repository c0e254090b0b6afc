/*
 * Maps encoded strings back to their source: register stores the key under the encoding of its
 * default-charset bytes, and lookup takes that encoded value, returning null if it was never
 * registered.
 */
package app.core;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.HashMap;

/**
 * Common string key cache utility
 */
public class StringKeyCache {
    private static final HashMap<String, String> cache = new HashMap<>();

    @Nullable
    public static String lookup(@NonNull String key) {
        return cache.get(key);
    }

    @NonNull
    public static String register(@NonNull String key) {
        String value = com.pelvorix.android.pop.utils.AppUtils.encode(key.getBytes());
        cache.put(value, key);
        return value;
    }
}
