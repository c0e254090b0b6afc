/*
 * Dagger-style provider of a WorkScheduler built from four injected dependencies. get() resolves
 * the context, event storage, scheduler config and clock providers in that order. It passes those
 * values through provideJobScheduler to SchedulerModule.createWorkScheduler and rejects a null
 * result. The factory keeps no result, so each get() call goes back to the providers and the
 * module.
 */
package app.core;

import android.content.Context;

import com.google.android.datatransport.runtime.dagger.internal.Factory;
import com.google.android.datatransport.runtime.dagger.internal.Preconditions;
import com.google.android.datatransport.runtime.scheduling.jobscheduling.SchedulerConfig;
import com.google.android.datatransport.runtime.scheduling.jobscheduling.WorkScheduler;

public final class JobSchedulerFactory implements Factory<WorkScheduler> {

    /**
     * These are held as providers and resolved only when get() runs, not at construction.
     */
    private final InstanceProvider<Context> contextProvider;
    private final InstanceProvider<EventStorage> eventStoreProvider;
    private final InstanceProvider<SchedulerConfig> configProvider;
    private final InstanceProvider<Clock2> clockProvider;

    public JobSchedulerFactory(InstanceProvider<Context> contextProvider, InstanceProvider<EventStorage> eventStoreProvider, InstanceProvider<SchedulerConfig> configProvider, InstanceProvider<Clock2> clockProvider) {
        this.contextProvider = contextProvider;
        this.eventStoreProvider = eventStoreProvider;
        this.configProvider = configProvider;
        this.clockProvider = clockProvider;
    }

    /**
     * Static entry point that only wraps the four providers in a new factory.
     */
    public static JobSchedulerFactory create(InstanceProvider<Context> contextProvider, InstanceProvider<EventStorage> eventStoreProvider, InstanceProvider<SchedulerConfig> configProvider, InstanceProvider<Clock2> clockProvider) {
        return new JobSchedulerFactory(contextProvider, eventStoreProvider, configProvider, clockProvider);
    }

    public static WorkScheduler provideJobScheduler(Context context, EventStorage eventStore, SchedulerConfig schedulerConfig, Clock2 clock) {
        WorkScheduler scheduler = SchedulerModule.createWorkScheduler(context, eventStore, schedulerConfig, clock);
        // A null scheduler from the module fails here with a NullPointerException carrying this
        // message, instead of reaching the caller.
        Preconditions.checkNotNull(scheduler, "Cannot return null from a non-@Nullable @Provides method");
        return scheduler;
    }

    @Override
    public WorkScheduler get() {
        return provideJobScheduler(this.contextProvider.get(), this.eventStoreProvider.get(), this.configProvider.get(), this.clockProvider.get());
    }
}
