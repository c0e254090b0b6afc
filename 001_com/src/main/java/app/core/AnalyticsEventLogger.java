package app.core;

import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * Implementation of {@link EventSink} which forwards events to a {@link RemoteMessenger}
 * under the "clx" origin.
 */
public class AnalyticsEventLogger implements EventSink {
    @NonNull
    private final RemoteMessenger analytics;

    /**
     * Constructs a new {@link AnalyticsEventLogger}.
     *
     * @param analytics receiver of the logged events
     */
    public AnalyticsEventLogger(@NonNull RemoteMessenger analytics) {
        this.analytics = analytics;
    }

    @Override
    public void logEvent(@NonNull String name, @Nullable Bundle params) {
        // Every event is logged under the fixed "clx" origin.
        analytics.logEvent("clx", name, params);
    }
}
