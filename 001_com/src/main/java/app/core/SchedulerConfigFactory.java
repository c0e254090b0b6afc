/*
 * A provider of SchedulerConfig: get() reads an EventClock from the injected provider and passes
 * it to createSchedulerConfig, which converts it with SchedulerConfigs.toSchedulerConfig. create
 * is a static shorthand for the constructor, and each get() runs the conversion again rather than
 * keeping a result.
 */
package app.core;

import com.google.android.datatransport.runtime.scheduling.jobscheduling.SchedulerConfig;

public final class SchedulerConfigFactory
    implements com.google.android.datatransport.runtime.dagger.internal.b<SchedulerConfig> {
  private final ValueProvider<EventClock> provider;

  public SchedulerConfigFactory(ValueProvider<EventClock> provider) {
    this.provider = provider;
  }

  public static SchedulerConfig createSchedulerConfig(EventClock clock) {
    SchedulerConfig config = SchedulerConfigs.toSchedulerConfig(clock);
    com.google.android.datatransport.runtime.dagger.internal.d.c(
        config,
            "Cannot return null from a non-@Nullable @Provides method");
    return config;
  }

  public static SchedulerConfigFactory create(ValueProvider<EventClock> provider) {
    return new SchedulerConfigFactory(provider);
  }

  @Override
  public SchedulerConfig get() {
    return createSchedulerConfig(provider.get());
  }
}
