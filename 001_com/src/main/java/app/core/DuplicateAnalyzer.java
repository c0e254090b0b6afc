/*
 * Collects duplicate-file analysis results on a fixed pool of worker threads fed through a bounded
 * task queue. onScanStarted submits one shared worker Runnable per pool thread. The workers meet
 * at a start barrier, whose action prepares the result store, then take queued tasks and store
 * those with a nonzero count. stop queues a poison task that makes one worker shut the pool down,
 * while cancel shuts it down directly. On leaving the loop the workers meet at an end barrier,
 * whose action finishes the store and opens the latch the getters wait on.
 */
package app.core;

import com.pelvorix.android.util.Logger;
import com.pelvorix.android.util.PathUtils2;

import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.BrokenBarrierException;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.CyclicBarrier;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.atomic.AtomicBoolean;

public class DuplicateAnalyzer implements DuplicateAnalyzerApi {

    private static final String TAG = "ge";

    private final String path;
    /**
     * Capacity is 4096, so put in onDirectoryScanned, and therefore stop, blocks while the queue
     * is full until a worker takes a task.
     */
    private final BlockingQueue<AnalyzeTask> taskQueue;
    /**
     * Every worker calls addResult on this store concurrently; the start-barrier action prepares
     * it and the end-barrier action finishes it before the getters read it.
     */
    private final DupResultStore resultStore = new DupResultStore(0);
    private final ScanEngine.AnalyzeCallback callback;
    private final CyclicBarrier startBarrier;
    private final CyclicBarrier endBarrier;
    private final ExecutorService executor;
    /**
     * Serves as both pool size and barrier party count, e.g. 9 on an 8-core device. The two must
     * match: each worker blocks at startBarrier until all threadCount workers arrive, so fewer
     * pool threads would leave the barrier waiting forever.
     */
    private final int threadCount = Runtime.getRuntime().availableProcessors() + 1;

    /**
     * Replaced on each onScanStarted; opened by the end-barrier action, by cancel, or at once when
     * the executor is already shut down.
     */
    private CountDownLatch startLatch;
    private List<String> filePaths;
    private volatile boolean running;

    public DuplicateAnalyzer(String path, ScanEngine.AnalyzeCallback callback) {
        super();
        this.path = path;
        this.callback = callback;
        taskQueue = new LinkedBlockingQueue<>(4096);

        // The barrier action runs once, in the last worker to arrive, before any worker is
        // released, so the store is ready before the first addResult.
        startBarrier = new CyclicBarrier(threadCount, new Runnable() {
            @Override
            public void run() {
                onStartFinished();
            }
        });

        endBarrier = new CyclicBarrier(threadCount, new Runnable() {
            @Override
            public void run() {
                onAnalyzeFinished();
            }
        });

        executor = Executors.newFixedThreadPool(threadCount, new PrefixedThreadFactory("DupFileAnalyzer"));
    }

    private void onStartFinished() {
        resultStore.startAnalyze();
        int fileType = getFileType(path);
        resultStore.setFileType(fileType);
        resultStore.setFilePaths(filePaths);
    }

    /**
     * Checks run in order and the first match wins: image 1, audio or music 2, video 3, document
     * 4, apk 5, otherwise -1.
     */
    private int getFileType(String path) {
        int fileType = -1;
        if (PathUtils2.isImagePath(path)) {
            fileType = 1;
        } else if (PathUtils2.isAudioPath(path) || PathUtils2.isMusicPath(path)) {
            fileType = 2;
        } else if (PathUtils2.isVideoPath(path)) {
            fileType = 3;
        } else if (PathUtils2.isDocumentPath(path)) {
            fileType = 4;
        } else if (PathUtils2.isApkPath(path)) {
            fileType = 5;
        }
        return fileType;
    }

    /**
     * The store is finished before the latch opens, so a getter released by countDown reads
     * complete results.
     */
    private void onAnalyzeFinished() {
        resultStore.finishAnalyze();
        startLatch.countDown();
        if (callback != null) {
            callback.onProgress(path, 13, false);
        }
    }

    /**
     * Blocks until the analysis ends or is cancelled; if the wait is interrupted it prints the
     * trace and builds from the store as it stands. The two getters below wait the same way.
     */
    public DupFileInfo getFileGroups(String path) {
        try {
            startLatch.await();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        return DupResultFactory.createFileInfo(resultStore);
    }

    public DupGroupResult getFileInfo(String path, int type) {
        try {
            startLatch.await();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        return DupResultFactory.createGroupResult(resultStore, type);
    }

    public boolean hasResults(List<FileItem> items) {
        try {
            startLatch.await();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        return resultStore.hasResults(items);
    }

    @Override
    public void onDirectoryScanned(AnalyzeTask task) {
        try {
            taskQueue.put(task);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    /**
     * A single instance is submitted threadCount times, so every worker of a run shares the
     * poisoned flag.
     */
    private final Runnable analyzeTask = new Runnable() {

        private AtomicBoolean poisoned = new AtomicBoolean(false);

        @Override
        public void run() {
            try {
                startBarrier.await();
            } catch (InterruptedException e) {
                e.printStackTrace();
            } catch (BrokenBarrierException e) {
                e.printStackTrace();
            }
            while (running) {
                final AnalyzeTask task;
                try {
                    task = taskQueue.take();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                    break;
                }
                // the poison task queued by stop() makes the pool shut down
                if (task.isPoison()) {
                    poisoned.set(true);
                    break;
                }
                // Tasks reporting a count of zero are taken but not stored.
                if (task.getCount() != 0) {
                    resultStore.addResult(task);
                }
            }

            // compareAndSet lets only one worker act on the flag; shutdownNow interrupts the
            // workers blocked in take(), which then break out of the loop.
            if (poisoned.compareAndSet(true, false)) {
                executor.shutdownNow();
                // shutdownNow also interrupts this thread; clearing the flag keeps
                // endBarrier.await from throwing at once and breaking the barrier for the others.
                Thread.interrupted();
            }
            try {
                endBarrier.await();
            } catch (InterruptedException e) {
                e.printStackTrace();
            } catch (BrokenBarrierException e) {
                e.printStackTrace();
            }
            Logger.debug(TAG, "exit the duplicate analyze task!");
        }
    };

    @Override
    public synchronized void onScanStarted(List<String> filePaths) {
        this.filePaths = filePaths;
        startLatch = new CountDownLatch(1);
        // reset returns each barrier to its initial state, so one broken during an earlier run can
        // be awaited again.
        endBarrier.reset();
        startBarrier.reset();
        running = true;
        boolean shutdown = executor.isShutdown();
        // Once cancel or a poison task has shut the executor down it cannot be reused, and a later
        // start submits nothing, so the new latch is opened at once for the getters.
        if (!shutdown) {
            for (int i = 0; i < threadCount; i++) {
                executor.execute(analyzeTask);
            }
        } else {
            startLatch.countDown();
        }
    }

    /**
     * Because the queue is FIFO, tasks queued before the poison are taken before it; the call
     * blocks while the queue is full.
     */
    @Override
    public synchronized void stop() {
        Logger.info(TAG, "结束重复文件分析...");
        onDirectoryScanned(new AnalyzeTask(true));
    }

    public synchronized void cancel() {
        Logger.info(TAG, "取消重复文件分析！！");
        boolean shutdown = executor.isShutdown();
        if (!shutdown) {
            // Clearing running first lets worker loops end when they next check it; shutdownNow
            // interrupts those blocked in take(). The latch is opened here, since the end barrier
            // may break when a worker is interrupted outside take().
            running = false;
            resultStore.cancel();
            executor.shutdownNow();
            if (startLatch != null) {
                startLatch.countDown();
            }
        }
    }
}
