/*
 * Runs repeating polls on Android Handlers. scheduleWith stores a PollTask in the shared tasks map
 * under its key and posts a message whose what is that key. The handler looks the task up, calls
 * onPoll, and re-posts after delayMs until onPoll returns true. Handlers are made lazily, one on
 * the main looper and one on a HandlerThread, and both read the same map, so keys must be unique
 * across them.
 */
package com.fenlerex.screen.recorder.media.util;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.util.SparseArray;

public class TaskPoller {
    public static abstract class PollTask {
        private long delayMs;
        private int key;
        private Object payload;

        public PollTask(int delayMs, int key) {
            this.delayMs = delayMs;
            this.key = key;
        }

        public abstract boolean onPoll(Object payload);
    }

    private volatile Handler mainHandler;
    private volatile Handler workerHandler;

    private synchronized Handler getHandler(boolean main) {
        if (main) {
            if (mainHandler == null) {
                mainHandler = createHandler(Looper.getMainLooper());
            }
            return mainHandler;
        } else {
            if (workerHandler == null) {
                HandlerThread thread = new HandlerThread("Poller");
                thread.start();
                workerHandler = createHandler(thread.getLooper());
            }
            return workerHandler;
        }
    }

    @SuppressLint("HandlerLeak")
    private Handler createHandler(Looper looper) {
        return new Handler(looper) {
            @Override
            public void handleMessage(Message message) {
                PollTask task = null;
                int what = message.what;
                // A missing entry means the task was cancelled, so the message is dropped and the
                // loop ends, even if it was already queued.
                synchronized (tasks) {
                    task = tasks.get(what);
                }

                if (task == null)
                    return;

                if (task.onPoll(message.obj)) {
                    removeMessages(what);
                } else {
                    Message msg = Message.obtain();
                    msg.what = what;
                    msg.obj = message.obj;
                    sendMessageDelayed(msg, task.delayMs);
                }
            }
        };
    }

    private final SparseArray<PollTask> tasks = new SparseArray<PollTask>();
    private boolean paused = false;

    public void schedule(PollTask task) {
        scheduleWith(task, true, true);
    }

    public void scheduleWith(PollTask task, boolean runInMainThread, boolean addRunningLoop) {
        if (task == null || paused) {
            return;
        }

        Handler handler = getHandler(runInMainThread);

        synchronized (tasks) {
            // The entry must be in the map before the message is sent, or the handler would find
            // no task and drop it. A task with an existing key replaces the earlier one.
            tasks.put(task.key, task);
        }

        // Clears pending messages for this key, so that rescheduling restarts a single loop
        // instead of running two.
        handler.removeMessages(task.key);

        Message msg = Message.obtain();
        msg.what = task.key;
        msg.obj = task.payload;
        // With addRunningLoop false, the first poll runs as soon as the looper reaches it;
        // otherwise it waits delayMs.
        if (addRunningLoop) {
            handler.sendMessageDelayed(msg, task.delayMs);
        } else {
            handler.sendMessage(msg);
        }
    }

    public void cancel(PollTask task) {
        cancelTask(task, true);
    }

    /**
     * Pass the same flag used when scheduling so the pending message is removed from the right
     * handler. Even otherwise, removing the map entry makes the next message be dropped.
     */
    public void cancelTask(PollTask task, boolean runInMainThread) {
        if (task == null || paused) {
            return;
        }

        Handler handler = getHandler(runInMainThread);

        handler.removeMessages(task.key);

        synchronized (tasks) {
            tasks.remove(task.key);
        }
    }
}
