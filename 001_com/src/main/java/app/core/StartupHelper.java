package app.core;

import com.pelvorix.android.pop.LegacyPrefsCleaner;

/**
 * The start-up work that follows the splash's permission and consent steps: it runs once per
 * process, off the main thread.
 */
public class StartupHelper {

    private static boolean started;

    public static synchronized void start() {
        if (started) {
            return;
        }
        started = true;
        new Thread(new Runnable() {
            @Override
            public void run() {
                LegacyPrefsCleaner.deleteCheckFiles();
                LegacyPrefsCleaner.clearOldPrefs();
            }
        }, "startup").start();
    }
}
