/*
 * Static entry points for running work: an unbounded cached pool, the bounded pool, a single
 * background Handler thread and the main-thread Handler. Everything is built during static
 * initialization, so the first use of the class starts the background thread.
 */
package com.pelvorix.android.util;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Process;

import androidx.annotation.IntRange;
import androidx.annotation.NonNull;

import app.core.PrefixedThreadFactory;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

public class TaskExecutor {
    private static final Handler workerHandler;
    private static final Handler mainHandler;

    private static final Executor cachedExecutor;

    static {
        // Tasks posted to workerHandler run one at a time, in posting order, on this
        // background-priority thread.
        HandlerThread workerThread = new HandlerThread("es-pool-worker", Process.THREAD_PRIORITY_BACKGROUND);
        workerThread.start();

        workerHandler = new Handler(workerThread.getLooper());
        mainHandler = new Handler(Looper.getMainLooper());

        cachedExecutor = Executors.newCachedThreadPool(new PrefixedThreadFactory("Cached"));
    }

    private static final ThreadFactory threadFactory = new ThreadFactory() {

        final AtomicInteger counter = new AtomicInteger(1);

        @Override
        public Thread newThread(@NonNull Runnable r) {
            // Threads are numbered from 1, as in ESThreadPool-1, and run at priority 4, one below
            // normal.
            Thread thread = new Thread(r, "ESThreadPool-" + counter.getAndIncrement());
            thread.setPriority(Thread.NORM_PRIORITY - 1);
            return thread;
        }
    };

    /**
     * Declared after threadFactory because static fields initialize in textual order; if it were
     * moved above it, the constructor would get null and throw. It keeps two core threads and
     * allows up to ten, idle non-core threads leave after 60 seconds, and at most 100 tasks can
     * wait.
     */
    private static final BoundedThreadPool pool = new BoundedThreadPool(2, 10, 60, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>(100), threadFactory);

    public static void execute(@NonNull Runnable runnable) {
        cachedExecutor.execute(runnable);
    }

    /**
     * 全局线程池
     */
    public static void executePooled(@NonNull Runnable runnable) {
        try {
            pool.enqueue(runnable);
        } catch (RejectedExecutionException e) {
            // The rejected task is dropped here, so callers of executePooled never see the
            // exception.
            Logger.f("ESThreadPool", "task rejected", e);
        }
    }

    /**
     * 取消主线程中的任务
     */
    public static void cancelOnMain(@NonNull Runnable runnable) {
        // Removes only pending posts of this same Runnable instance from the main queue; a task
        // already running, or one posted to the worker handler, is not affected.
        mainHandler.removeCallbacks(runnable);
    }

    /**
     * 主线程回调
     */
    public static void postToMain(@NonNull Runnable runnable) {
        mainHandler.post(runnable);
    }

    public static void postToMainDelayed(@NonNull Runnable runnable, @IntRange(from = 0L) long delay) {
        // delay is in milliseconds, counted from the time of posting.
        mainHandler.postDelayed(runnable, delay);
    }

    /**
     * 全局后台任务回调
     */
    public static void postToWorker(@NonNull Runnable runnable) {
        workerHandler.post(runnable);
    }

    public static void postToWorkerDelayed(@NonNull Runnable runnable, long delayMillis) {
        Handler handler = workerHandler;
        handler.postDelayed(runnable, delayMillis);
    }
}
