/*
 * Factory yielding the CacheConfig from TransportConstants.getEncoder; create returns one shared
 * factory, built on first use by the nested holder class.
 */
package app.core;

import com.google.android.datatransport.runtime.dagger.internal.Factory;
import com.google.android.datatransport.runtime.dagger.internal.Preconditions;

public final class EventStoreFactory implements Factory<CacheConfig> {
    public static EventStoreFactory create() {
        return InstanceHolder.INSTANCE;
    }

    public static CacheConfig provideEventStore() {
        CacheConfig config = TransportConstants.getEncoder();
        // A null result raises a NullPointerException with this message instead of being returned.
        Preconditions.checkNotNull(config, "Cannot return null from a non-@Nullable @Provides method");
        return config;
    }

    @Override
    public CacheConfig get() {
        return provideEventStore();
    }

    private static final class InstanceHolder {
        private static final EventStoreFactory INSTANCE = new EventStoreFactory();
    }
}
