/*
 * Dagger-style factory for Uploader. It holds five providers and, on each get, pulls a value from
 * every provider and passes them in a fixed order to the Uploader constructor. create wraps the
 * providers in a factory, while newInstance builds an Uploader directly from values the caller
 * already holds.
 */
package app.core;

import com.google.android.datatransport.runtime.backends.BackendRegistry;
import com.google.android.datatransport.runtime.dagger.internal.Factory;
import com.google.android.datatransport.runtime.scheduling.jobscheduling.WorkScheduler;
import com.google.android.datatransport.runtime.synchronization.SynchronizationGuard;

import java.util.concurrent.Executor;

public final class UploaderFactory implements Factory<Uploader> {
  private final Provider<Executor> executorProvider;

  private final Provider<BackendRegistry> backendRegistryProvider;

  private final Provider<WorkScheduler> workSchedulerProvider;

  private final Provider<EventStore> storeProvider;

  private final Provider<SynchronizationGuard> guardProvider;

  public UploaderFactory(Provider<Executor> executorProvider,
      Provider<BackendRegistry> backendRegistryProvider,
      Provider<WorkScheduler> workSchedulerProvider, Provider<EventStore> storeProvider,
      Provider<SynchronizationGuard> guardProvider) {
    this.executorProvider = executorProvider;
    this.backendRegistryProvider = backendRegistryProvider;
    this.workSchedulerProvider = workSchedulerProvider;
    this.storeProvider = storeProvider;
    this.guardProvider = guardProvider;
  }

  @Override
  public Uploader get() {
    // Nothing is cached here, so each call asks every provider again and returns a new Uploader;
    // whether the provided values are shared depends on the providers.
    return newInstance(executorProvider.get(), backendRegistryProvider.get(), workSchedulerProvider.get(), storeProvider.get(), guardProvider.get());
  }

  public static UploaderFactory create(Provider<Executor> executorProvider,
      Provider<BackendRegistry> backendRegistryProvider, Provider<WorkScheduler> workSchedulerProvider,
      Provider<EventStore> storeProvider, Provider<SynchronizationGuard> guardProvider) {
    return new UploaderFactory(executorProvider, backendRegistryProvider, workSchedulerProvider, storeProvider, guardProvider);
  }

  /**
   * Skips the providers entirely, building an Uploader from the values given in the same order get
   * uses.
   */
  public static Uploader newInstance(Executor executor, BackendRegistry backendRegistry,
      WorkScheduler workScheduler, EventStore store, SynchronizationGuard guard) {
    return new Uploader(executor, backendRegistry, workScheduler, store, guard);
  }
}
