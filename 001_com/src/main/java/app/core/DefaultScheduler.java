/*
 * Schedules an event for delivery without blocking. send() returns at once; on the executor it
 * looks up the backend named by the transformer, lets that backend decorate the data, then stores
 * the result and asks the work scheduler to schedule the transformer. The store and schedule calls
 * run together inside the synchronization guard's critical section. The outcome goes to the
 * callback from the executor's thread: null on success, the exception otherwise.
 */
package app.core;

import java.util.concurrent.Executor;
import java.util.logging.Logger;

public class DefaultScheduler implements TransportListener {

    /**
     * The logger is named after TransportRuntime's class, not this one.
     */
    private static final Logger logger = Logger.getLogger(TransportRuntime.class.getName());

    private final Executor executor;
    private final com.google.android.datatransport.runtime.backends.BackendRegistry backendRegistry;
    private final com.google.android.datatransport.runtime.scheduling.jobscheduling.WorkScheduler jobScheduler;
    private final EventStore eventStore;

    private final com.google.android.datatransport.runtime.synchronization.SynchronizationGuard synchronizer;

    public DefaultScheduler(
            Executor executor,
            com.google.android.datatransport.runtime.backends.BackendRegistry backendRegistry,
            com.google.android.datatransport.runtime.scheduling.jobscheduling.WorkScheduler jobScheduler,
            EventStore eventStore,
            com.google.android.datatransport.runtime.synchronization.SynchronizationGuard synchronizer) {
        this.executor = executor;
        this.backendRegistry = backendRegistry;
        this.jobScheduler = jobScheduler;
        this.eventStore = eventStore;
        this.synchronizer = synchronizer;
    }

    @Override
    public void send(final Transformer transformer, final ConfigData configData, final com.google.android.datatransport.TransportScheduleCallback callback) {
        executor.execute(
                () -> {
                    try {
                        // Any exception from here on, including from decorate or the critical
                        // section, is caught below and passed to the callback.
                        com.google.android.datatransport.runtime.backends.TransportBackend backend = backendRegistry.get(transformer.getBackendName());

                        // An unregistered backend name fails with IllegalArgumentException before
                        // anything is stored.
                        if (backend == null) {
                            String error = String.format("Transport backend '%s' is not registered", transformer.getBackendName());
                            logger.warning(error);
                            callback.onSchedule(new IllegalArgumentException(error));
                            return;
                        }

                        final ConfigData transformed = backend.decorate(configData);
                        // Persisting and scheduling run as one guarded step, so the event is
                        // stored before its job is scheduled.
                        synchronizer.runCriticalSection(
                                () -> {
                                    eventStore.persist(transformer, transformed);
                                    jobScheduler.schedule(transformer, 1);
                                    return null;
                                });
                        // Reached only after the critical section returned normally.
                        callback.onSchedule(null);
                    } catch (Exception e) {
                        logger.warning("Error scheduling event " + e.getMessage());
                        callback.onSchedule(e);
                    }
                });
    }
}
