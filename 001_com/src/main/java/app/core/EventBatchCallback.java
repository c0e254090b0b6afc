package app.core;

import java.util.List;

/**
 * Receives the list of events once a batch has loaded.
 */
public interface EventBatchCallback {
    void onEventsLoaded(List<Cue2> events);
}
