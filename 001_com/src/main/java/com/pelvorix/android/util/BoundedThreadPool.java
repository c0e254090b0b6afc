/*
 * Runs submitted tasks on threads that grow from a core size to a maximum, all fed from one
 * bounded queue. enqueue puts the task in the queue first. It then starts a new worker, under the
 * lock, only when no worker is waiting idle and the maximum has not been reached. Each worker
 * loops, polling the queue with the keep-alive timeout; after a timeout a core worker keeps
 * waiting, while a non-core worker leaves if the count is above the core size. The lock guards
 * workerCount, while idleCount is atomic because workers change it outside the lock.
 */
package com.pelvorix.android.util;

import androidx.annotation.NonNull;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.locks.ReentrantLock;

class BoundedThreadPool {
    private int corePoolSize;
    private int maxPoolSize;
    private long keepAliveNanos;
    private final BlockingQueue<Runnable> workQueue;
    /**
     * Every non-core thread runs this one instance; it holds only the core flag, so the threads
     * share no per-thread state through it.
     */
    private final Worker2 nonCoreWorker = new Worker2(false);
    private volatile ThreadFactory threadFactory;
    private final ReentrantLock lock = new ReentrantLock();
    private int workerCount = 0;
    /**
     * Counts workers currently blocked in poll; enqueue reads it to decide whether a new thread is
     * needed.
     */
    private AtomicInteger idleCount = new AtomicInteger(0);

    public BoundedThreadPool(int corePoolSize,
                             int maximumPoolSize,
                             long keepAliveTime,
                             TimeUnit unit,
                             BlockingQueue<Runnable> workQueue,
                             ThreadFactory threadFactory) {
        if (corePoolSize < 0 ||
                maximumPoolSize <= 0 ||
                maximumPoolSize < corePoolSize ||
                keepAliveTime < 0)
            throw new IllegalArgumentException();
        if (workQueue == null || threadFactory == null)
            throw new NullPointerException();
        this.corePoolSize = corePoolSize;
        this.maxPoolSize = maximumPoolSize;
        this.workQueue = workQueue;
        this.keepAliveNanos = unit.toNanos(keepAliveTime);
        this.threadFactory = threadFactory;
    }

    public void enqueue(@NonNull Runnable runnable) {//这里特别需要注意的是，如果无法加入队列一定要抛出异常，如本例直接抛出RejectedExecutionException，以便于使用者知晓
        // The task is queued before any thread decision, so a full queue rejects it even when
        // fewer than maxPoolSize threads are running.
        if (!workQueue.offer(runnable)) {    //将任务放入队列，offer操作为“非阻塞”操作
            throw new RejectedExecutionException();
        }
        lock.lock();
        try {
            // A worker blocked in poll will take the queued task, so no thread is started.
            if (idleCount.get() > 0) {  //空闲线程数量大于0
                return;
            }
            // With core 2 and max 10, the first two calls on an empty pool start core workers, a
            // third call with none idle starts a non-core worker, and once workerCount is 10 the
            // task only waits in the queue.
            if (workerCount < maxPoolSize) {    //工作线程数量没有达到设定的最大值时才会创建工作线程
                if (workerCount < corePoolSize) {   //启动工作线程数量小于核心线程池数量时，创建核心线程
                    threadFactory.newThread(new Worker2(true)).start();    //启动核心线程
                } else {  //超过核心线程池数量后，创建的非核心工作线程
                    threadFactory.newThread(nonCoreWorker).start();
                }
                workerCount++;
            }
        } finally {
            lock.unlock();
        }
    }

    private void decrementWorkerCount() {
        lock.lock();
        try {
            workerCount--;
        } finally {
            lock.unlock();
        }
    }

    //这是核心线程也是非核心线程运行的主体，当最大数量被设定为大于核心线程数量时便有可能出现非核心线程
    private class Worker2 implements Runnable { //不停的从存储任务的队列中取出带执行任务，一但队列中不再有任务，并且线程数量比核心线程池数量多时，那么此线程将会被退出
        private boolean core;

        Worker2(boolean core) {
            this.core = core;
        }

        @Override
        public void run() {    //非核心线程当空闲时间达到设定数值时自行退出
            while (true) {
                try {
                    idleCount.incrementAndGet();
                    Runnable runnable = workQueue.poll(keepAliveNanos, TimeUnit.NANOSECONDS);    //阻塞方式，阻塞时间上限为（默认超过60秒没有任务队列则退出）
                    idleCount.decrementAndGet();
                    if (runnable != null) {
                        try {
                            runnable.run();
                        } catch (RuntimeException e) {
                            // A task that throws ends this thread, so the count is lowered before
                            // the exception leaves run.
                            decrementWorkerCount();
                            throw e;
                        }
                    } else { //超时之后取不到任务了=>工作线程需要退出
                        // Core workers never exit on timeout; they just poll again.
                        if (core) {
                            continue;
                        }
                        lock.lock();
                        try {
                            // Checked under the lock so that concurrent timeouts cannot take
                            // workerCount below corePoolSize; a worker that would do so keeps
                            // polling instead.
                            if (workerCount > corePoolSize) {
                                workerCount--;
                            } else {
                                continue;
                            }
                        } finally {
                            lock.unlock();
                        }
                        break;
                    }
                } catch (InterruptedException e) {
                    // Interruption can only come from poll, where idleCount had been raised, so
                    // both counters are undone before the thread ends.
                    idleCount.decrementAndGet();
                    decrementWorkerCount();
                    return;
                }
            }
        }
    }
}
