/*
 * Maps an ordered triple of classes to a list of classes, and every map access is synchronized on
 * the map. Lookups borrow one shared key object through an atomic swap and hand it back
 * afterwards, while stores always build a new key.
 */
package app.core;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.collection.ArrayMap;

import com.bumptech.glide.util.MultiClassKey;

import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

public class ClassTripleCache {
    // key object reused between lookups to avoid allocations
    private final AtomicReference<MultiClassKey> spareKey = new AtomicReference<>();
    private final ArrayMap<MultiClassKey, List<Class<?>>> entries = new ArrayMap<>();

    @Nullable
    public List<Class<?>> get(@NonNull Class<?> first, @NonNull Class<?> second, @NonNull Class<?> third) {
        // Taking the key and leaving null in its place means a concurrent caller allocates its own
        // key instead of changing this one.
        MultiClassKey key = this.spareKey.getAndSet(null);
        if (key == null) {
            key = new MultiClassKey(first, second, third);
        } else {
            key.set(first, second, third);
        }

        List<Class<?>> result;
        synchronized (this.entries) {
            result = this.entries.get(key);
        }

        this.spareKey.set(key);
        return result;
    }

    public void put(@NonNull Class<?> first, @NonNull Class<?> second, @NonNull Class<?> third, @NonNull List<Class<?>> classes) {
        synchronized (this.entries) {
            this.entries.put(new MultiClassKey(first, second, third), classes);
        }
    }
}
