package app.core;

/**
 * Result of a cast request; called on the main thread.
 */
public interface CastCallback {
    void onSuccess();

    void onFailure();
}
