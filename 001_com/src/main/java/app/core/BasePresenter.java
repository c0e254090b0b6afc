package app.core;

/**
 * Drives a screen; start reads what the screen was opened with and fills it.
 */
public interface BasePresenter {
    void start();
}
