/*
 * Turns events given to send into ConfigData records stamped with two clock readings, and passes
 * each record to the uploader listener with the event's own priority applied to its destination
 * context. One RuntimeComponent lives in a static field: initialize builds it from a Context, and
 * getInstance, which fails until then, asks it for a TransportRuntime. newFactory pairs a
 * transport's name, extras and encodings with this runtime in a RuntimeTransportFactory.
 */
package app.core;

import android.content.Context;

import androidx.annotation.RestrictTo;

import com.google.android.datatransport.Encoding;
import com.google.android.datatransport.TransportFactory;
import com.google.android.datatransport.TransportScheduleCallback;
import com.google.android.datatransport.runtime.scheduling.jobscheduling.Uploader;
import com.google.android.datatransport.runtime.scheduling.jobscheduling.WorkInitializer;

import java.util.Collections;
import java.util.Set;

public class TransportRuntime implements Sender {

    /**
     * Null until initialize runs; volatile so a component published inside the lock is fully
     * visible to threads that read it without locking.
     */
    private static volatile RuntimeComponent component;

    private final Clock2 uptimeClock;
    private final Clock2 wallClock;
    private final TransportListener uploader;
    private final Uploader jobScheduler;

    TransportRuntime(
            Clock2 uptimeClock,
            Clock2 wallClock,
            TransportListener uploader,
            Uploader jobScheduler,
            WorkInitializer workInitializer) {
        this.uptimeClock = uptimeClock;
        this.wallClock = wallClock;
        this.uploader = uploader;
        this.jobScheduler = jobScheduler;
        workInitializer.a();
    }

    public static TransportRuntime getInstance() {
        // Reads the volatile field once so the null check and the createHandle call use the same
        // reference.
        RuntimeComponent localComponent = component;
        if (localComponent == null) {
            throw new IllegalStateException("Not initialized!");
        }

        return localComponent.createHandle();
    }

    public static void initialize(Context context) {
        // double-checked locking on the volatile component
        if (component == null) {
            synchronized (TransportRuntime.class) {
                // Second check inside the lock: if two threads both saw null, only the first
                // builds a component, and the later call's Context is not used.
                if (component == null) {
                    RuntimeComponent.Builder builder = TransportComponent.builder();
                    builder.withContext(context);
                    component = builder.build();
                }
            }
        }
    }

    @Override
    public void send(TransportEvent event, TransportScheduleCallback sendCallback) {
        // The event's own priority replaces the one in its transport context, so events sharing a
        // context can go out with different priorities.
        uploader.send(
                event.getTransportContext().withPriority(event.getEvent().getPriority()),
                buildEvent(event),
                sendCallback);
    }

    @RestrictTo(RestrictTo.Scope.LIBRARY)
    public Uploader getJobScheduler() {
        return jobScheduler;
    }

    private ConfigData buildEvent(TransportEvent event) {
        ConfigData.ConfigBuilder builder = ConfigData.builder();
        // Both clocks are read here, when send runs, not when the event was created.
        builder.setUptimeMillis(uptimeClock.getTime());
        builder.setWallTimeMillis(wallClock.getTime());
        builder.setTransportName(event.getTransportName());
        builder.setEncodedPayload(
                new EventPayload(event.getEncoding(), event.toBytes()));
        builder.setCode(event.getEvent().getCode());
        return builder.build();
    }

    public TransportFactory newFactory(TransportEvent2 transport) {
        Set<Encoding> encodings = getSupportedEncodings(transport);
        DestinationContext.TransportContextBuilder builder = DestinationContext.builder();
        builder.setName(transport.getName());
        builder.setExtras(transport.getExtras());
        DestinationContext transportContext = builder.build();
        return new RuntimeTransportFactory(encodings, transportContext, this);
    }

    private static Set<Encoding> getSupportedEncodings(
            TransportEvent2 transport) {
        if (transport instanceof TransportEventWithEncodings) {
            TransportEventWithEncodings hasEncodings = (TransportEventWithEncodings) transport;
            // Transports that declare encodings get a read-only view of their set; all others
            // support only the "proto" encoding.
            return Collections.unmodifiableSet(hasEncodings.getEncodings());
        } else {
            return Collections.singleton(Encoding.of("proto"));
        }
    }
}
