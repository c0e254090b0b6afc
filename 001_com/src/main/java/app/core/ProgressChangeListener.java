package app.core;

/**
 * Told where playback of the merge timeline stands, in milliseconds from its start, and whether
 * the user moved it.
 */
public interface ProgressChangeListener {
    void onProgressChanged(int progress, boolean fromUser);
}
