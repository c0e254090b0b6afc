/*
 * Callback for changes in a busy state, for completion, and for a status update that carries two
 * flags.
 */
package app.core;

public interface ThemeListener {
    void onBusyChanged(boolean busy);
    void onFinish();

    void onStatusChanged(boolean first, boolean second);
}
