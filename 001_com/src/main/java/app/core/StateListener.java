/*
 * Receives enabled-state changes, progress (value, maximum and a secondary value) and result rows.
 */
package app.core;

public interface StateListener {
    void onEnabledChanged(boolean enabled);

    void onProgress(int value, int maxValue, int secondaryValue);

    void onResult(EventSource.ProgressInfo dataRow);
}
