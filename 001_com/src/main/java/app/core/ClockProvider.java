package app.core;

import com.google.android.datatransport.runtime.dagger.internal.Factory;
import com.google.android.datatransport.runtime.dagger.internal.Preconditions;

/**
 * Factory class to provide {@link Clock2} instances.
 */
public final class ClockProvider implements Factory<Clock2> {

  /**
   * The holder class, and with it the single instance, is initialized on the first getInstance
   * call.
   */
  private static final class InstanceHolder {
    private static final ClockProvider INSTANCE = new ClockProvider();
  }

  public static ClockProvider getInstance() {
    return InstanceHolder.INSTANCE;
  }

  /**
   * Provides a {@link Clock2} instance.
   *
   * @return a {@link Clock2} instance.
   */
  public static Clock2 provideClock() {
    Clock2 clock = ClockModule.defaultClock();
    // A null from ClockModule fails here with this message.
    Preconditions.checkNotNull(clock, "Cannot return null from a non-@Nullable @Provides method");
    return clock;
  }

  @Override
  public Clock2 get() {
    return provideClock();
  }

}
