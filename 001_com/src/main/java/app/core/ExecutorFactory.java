/*
 * Factory handing out the Executor from ExecutorModule.executor; create returns one shared
 * instance, built on first use by the nested holder class.
 */
package app.core;

import com.google.android.datatransport.runtime.dagger.internal.Factory;
import com.google.android.datatransport.runtime.dagger.internal.Preconditions;

import java.util.concurrent.Executor;

public final class ExecutorFactory implements Factory<Executor> {
    private static final class InstanceHolder {
        private static final ExecutorFactory INSTANCE = new ExecutorFactory();
    }

    public static ExecutorFactory create() {
        return InstanceHolder.INSTANCE;
    }

    public static Executor provideExecutor() {
        Executor executor = ExecutorModule.executor();
        // A null executor raises a NullPointerException with this message rather than being
        // returned.
        Preconditions.checkNotNull(executor, "Cannot return null from a non-@Nullable @Provides method");
        return executor;
    }

    @Override
    public Executor get() {
        // Each call asks ExecutorModule again; the factory caches nothing.
        return provideExecutor();
    }
}
