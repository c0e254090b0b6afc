package app.core;

/**
 * An activity that runs work on its UI thread for the pages it hosts.
 */
public interface ActivityCallbacks {
    void runOnUi(Runnable runnable);
}
