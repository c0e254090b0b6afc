/*
 * Supplies a Clock2 from TransportModule.clock() on every get() call. The factory itself is a
 * singleton, created on the first getInstance() call through the nested holder class.
 */
package app.core;

public final class ProviderFactory implements com.google.android.datatransport.runtime.dagger.internal.b<Clock2> {
    public static ProviderFactory getInstance() {
        return InstanceHolder.INSTANCE;
    }

    public static Clock2 provideConfig() {
        Clock2 clock = TransportModule.clock();
        com.google.android.datatransport.runtime.dagger.internal.d.c(clock,
                "Cannot return null from a non-@Nullable @Provides method");
        return clock;
    }

    @Override
    public Clock2 get() {
        return provideConfig();
    }

    private static final class InstanceHolder {
        private static final ProviderFactory INSTANCE = new ProviderFactory();
    }
}
