package app.core;

import android.os.Process;

/**
 * Runs the wrapped task after resetting the calling thread's priority to 0.
 */
final class PriorityRunnable implements Runnable {
    private final Runnable mTask;

    @Override
    public final void run() {
        // The priority argument is ignored; the default priority is always used.
        Process.setThreadPriority(Process.THREAD_PRIORITY_DEFAULT);
        mTask.run();
    }

    public PriorityRunnable(Runnable task, int priority) {
        this.mTask = task;
    }
}
