/*
 * Adapts three value providers into a factory for ContextNameIdBackend. The constructor or create
 * stores the providers, and each get call reads all three again and builds a new backend through
 * provideInstance, so nothing is cached between calls.
 */
package app.core;

import android.content.Context;

public final class ContextNameIdFactory implements com.google.android.datatransport.runtime.dagger.internal.Factory<ContextNameIdBackend> {
    private final Provider<Context> context;
    private final Provider<String> name;
    private final Provider<Integer> priority;

    public ContextNameIdFactory(Provider<Context> provider, Provider<String> provider2, Provider<Integer> provider3) {
        this.context = provider;
        this.name = provider2;
        this.priority = provider3;
    }

    public static ContextNameIdFactory create(Provider<Context> provider, Provider<String> provider2, Provider<Integer> provider3) {
        return new ContextNameIdFactory(provider, provider2, provider3);
    }

    public static ContextNameIdBackend provideInstance(Context context, String str, int i2) {
        return new ContextNameIdBackend(context, str, i2);
    }

    @Override
    public ContextNameIdBackend get() {
        // The Integer from the third provider is unboxed here, so a null value from it ends in a
        // NullPointerException.
        return provideInstance(this.context.get(), this.name.get(), this.priority.get().intValue());
    }
}
