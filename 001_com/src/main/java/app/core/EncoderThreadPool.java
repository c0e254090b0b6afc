package app.core;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * The GIF encoder's worker pool: a fixed set of threads of the given priority over a queue.
 */
public class EncoderThreadPool extends ThreadPoolExecutor {

    public EncoderThreadPool(BlockingQueue<Runnable> queue, int coreSize, int maxSize, long keepAliveMs,
            final int priority) {
        super(coreSize, maxSize, keepAliveMs, TimeUnit.MILLISECONDS, queue, runnable -> {
            Thread thread = new Thread(runnable, "gif-encoder");
            thread.setPriority(priority);
            return thread;
        });
    }
}
