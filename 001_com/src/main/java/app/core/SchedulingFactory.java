/*
 * Builds a TransportRuntime from five injected providers. Each get() call reads one value from
 * every provider and passes them, in constructor order, to newInstance. That means a new runtime
 * is built on every call. create only forwards to the constructor and adds no checks.
 */
package app.core;

import com.google.android.datatransport.runtime.dagger.internal.Factory;
import com.google.android.datatransport.runtime.scheduling.jobscheduling.n;
import com.google.android.datatransport.runtime.scheduling.jobscheduling.p;

public final class SchedulingFactory implements Factory<TransportRuntime> {
    /**
     * wallClock and monotonicClock have the same type, so swapping them at a call site still
     * compiles but hands the runtime the wrong clocks.
     */
    private final ValueProvider<Clock2> wallClock;
    private final ValueProvider<Clock2> monotonicClock;
    private final ValueProvider<TransportListener> eventStore;
    private final ValueProvider<n> jobScheduler;
    private final ValueProvider<p> jobServiceInfo;

    public SchedulingFactory(
            ValueProvider<Clock2> wallClock,
            ValueProvider<Clock2> monotonicClock,
            ValueProvider<TransportListener> eventStore,
            ValueProvider<n> jobScheduler,
            ValueProvider<p> jobServiceInfo) {
        this.wallClock = wallClock;
        this.monotonicClock = monotonicClock;
        this.eventStore = eventStore;
        this.jobScheduler = jobScheduler;
        this.jobServiceInfo = jobServiceInfo;
    }

    public static SchedulingFactory create(
            ValueProvider<Clock2> wallClock,
            ValueProvider<Clock2> monotonicClock,
            ValueProvider<TransportListener> eventStore,
            ValueProvider<n> jobScheduler,
            ValueProvider<p> jobServiceInfo) {
        return new SchedulingFactory(
                wallClock, monotonicClock, eventStore, jobScheduler, jobServiceInfo);
    }

    public static TransportRuntime newInstance(
            Clock2 wallClock,
            Clock2 monotonicClock,
            TransportListener eventStore,
            n jobScheduler,
            p jobServiceInfo) {
        return new TransportRuntime(
                wallClock, monotonicClock, eventStore, jobScheduler, jobServiceInfo);
    }

    @Override
    public TransportRuntime get() {
        // Nothing is cached here, so repeated calls give separate TransportRuntime objects.
        return newInstance(
                wallClock.get(),
                monotonicClock.get(),
                eventStore.get(),
                jobScheduler.get(),
                jobServiceInfo.get());
    }

}
