package app.core;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The recorder's threads: the main (UI) thread through one Handler, and a shared pool of
 * poolSize worker threads for background work. The callers name the same two targets in several
 * ways; each name below posts to one of them.
 */
public class ThreadHelper {
    public static final int poolSize = Math.max(2, Runtime.getRuntime().availableProcessors());

    private static Handler mainHandler;
    private static ExecutorService pool;

    /**
     * Creates the main-thread handler and the worker pool; the other methods also do this on
     * first use.
     */
    public static synchronized void init() {
        if (mainHandler == null) {
            mainHandler = new Handler(Looper.getMainLooper());
        }
        if (pool == null) {
            pool = Executors.newFixedThreadPool(poolSize);
        }
    }

    private static Handler main() {
        if (mainHandler == null) {
            init();
        }
        return mainHandler;
    }

    private static ExecutorService pool() {
        if (pool == null) {
            init();
        }
        return pool;
    }

    public static void runOnUiThread(Runnable runnable) {
        main().post(runnable);
    }

    public static void runOnUiThreadDelayed(Runnable runnable, long delayMs) {
        main().postDelayed(runnable, delayMs);
    }

    public static void runOnMain(Runnable runnable) {
        runOnUiThread(runnable);
    }

    public static void runOnMainThread(Runnable runnable) {
        runOnUiThread(runnable);
    }

    public static void runOnUi(Runnable runnable) {
        runOnUiThread(runnable);
    }

    public static void post(Runnable runnable) {
        runOnUiThread(runnable);
    }

    public static void postDelayed(Runnable runnable, long delayMs) {
        runOnUiThreadDelayed(runnable, delayMs);
    }

    public static void runInBackground(Runnable runnable) {
        pool().execute(runnable);
    }

    public static void execute(Runnable runnable) {
        runInBackground(runnable);
    }

    public static void run(Runnable runnable) {
        runInBackground(runnable);
    }

    public static void runOnBackground(Runnable runnable) {
        runInBackground(runnable);
    }

    public static void runOnBackgroundThread(Runnable runnable) {
        runInBackground(runnable);
    }

    public static void runOnWorkerThread(Runnable runnable) {
        runInBackground(runnable);
    }
}
