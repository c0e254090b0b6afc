/*
 * A dependency graph that wires the event store, scheduler configuration, job scheduling, uploader
 * and scheduling pieces together from one application Context. initialize builds every provider
 * once, during construction, and the two overrides hand out the finished event store and
 * TransportRuntime from that graph. Instances come only from the Builder, which must be given a
 * context before build.
 */
package app.core;

import android.content.Context;

import com.google.android.datatransport.runtime.backends.i;
import com.google.android.datatransport.runtime.backends.k;
import com.google.android.datatransport.runtime.dagger.internal.a_2;
import com.google.android.datatransport.runtime.dagger.internal.c;
import com.google.android.datatransport.runtime.dagger.internal.d;
import com.google.android.datatransport.runtime.scheduling.jobscheduling.SchedulerConfig;
import com.google.android.datatransport.runtime.scheduling.jobscheduling.n;
import com.google.android.datatransport.runtime.scheduling.jobscheduling.o;
import com.google.android.datatransport.runtime.scheduling.jobscheduling.p;
import com.google.android.datatransport.runtime.scheduling.jobscheduling.q;
import com.google.android.datatransport.runtime.scheduling.jobscheduling.r;

import java.util.concurrent.Executor;

final class TransportComponent extends MediaSession {

  /**
   * The top of the graph, built last in initialize from the scheduler, job info and job finisher
   * providers.
   */
  private ValueProvider<TransportRuntime> schedulerFactoryProvider;

  public static MediaSession.Builder builder() {
    return new Builder();
  }

  @Override
  EventStore createStorage() {
    return eventStoreProvider.get();
  }

  @Override
  TransportRuntime createHandle() {
    return schedulerFactoryProvider.get();
  }

  private ValueProvider<Context> contextProvider;
  private ValueProvider backendProvider;
  private ValueProvider creationContextProvider;
  private ValueProvider sqliteHelperProvider;
  private ValueProvider<EventStoreImpl> eventStoreProvider;
  private ValueProvider<SchedulerConfig> schedulerConfigProvider;
  private ValueProvider<r> jobSchedulingProvider;
  private ValueProvider<Executor> executorProvider;
  private ValueProvider<DefaultScheduler> schedulerProvider;
  private ValueProvider<n> jobInfoProvider;
  private ValueProvider<p> jobFinisherProvider;

  private TransportComponent(Context applicationContextParam) {
    initialize(applicationContextParam);
  }

  /**
   * Assignment order matters: each provider is created from ones assigned above it, so moving a
   * line earlier would hand a null field to its factory.
   */
  private void initialize(Context applicationContextParam) {
    executorProvider = a_2.a(ExecutorFactory.create());
    contextProvider = c.a(applicationContextParam);
    backendProvider =
        i.a(contextProvider, ProviderFactory.getInstance(), ClockProvider.getInstance());
    creationContextProvider =
        a_2.a(k.a(contextProvider, backendProvider));
    sqliteHelperProvider =
            ContextNameIdFactory.create(contextProvider, StringProvider.create(), IdProvider.create());
    // This one event store provider is handed to several factories below, sometimes more than once
    // to the same factory, so they all work against the same store provider.
    eventStoreProvider =
        a_2.a(
        EventStoreImplFactory.create(
                ProviderFactory.getInstance(),
                ClockProvider.getInstance(),
                EventStoreFactory.create(),
                    sqliteHelperProvider));
    // Reads its EventClock from ProviderFactory.getInstance() each time a config is requested.
    schedulerConfigProvider = SchedulerConfigFactory.create(ProviderFactory.getInstance());
    jobSchedulingProvider =
        JobSchedulerFactory.create(
                contextProvider,
            eventStoreProvider,
            schedulerConfigProvider,
            ClockProvider.getInstance());
    schedulerProvider =
        UploaderFactory.create(
            executorProvider,
            creationContextProvider,
            jobSchedulingProvider,
            eventStoreProvider,
            eventStoreProvider);
    jobInfoProvider =
        o.a(contextProvider, creationContextProvider, eventStoreProvider, jobSchedulingProvider, executorProvider, eventStoreProvider, ProviderFactory.getInstance());
    jobFinisherProvider =
        q.a(
            executorProvider, eventStoreProvider, jobSchedulingProvider, eventStoreProvider);
    schedulerFactoryProvider =
        a_2.a(
            SchedulingFactory.create(
                ProviderFactory.getInstance(),
                ClockProvider.getInstance(),
                schedulerProvider,
                jobInfoProvider,
                jobFinisherProvider));
  }

  /**
   * Collects the application Context; each build makes a new component with its own providers.
   */
  private static final class Builder implements MediaSession.Builder {
    private Context context;

    /**
     * Delegates to bindContext and returns this builder for chaining.
     */
    @Override
    public MediaSession.Builder withContext(Context context) {
      bindContext(context);
      return this;
    }

    public Builder bindContext(Context contextParam) {
      d.b(contextParam);
      this.context = contextParam;
      return this;
    }

    @Override
    public MediaSession build() {
      d.a(context, Context.class);
      return new TransportComponent(context);
    }
  }
}
