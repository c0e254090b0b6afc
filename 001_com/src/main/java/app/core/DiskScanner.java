/*
 * Walks one or more directory trees in parallel on a fixed pool of worker threads. For each
 * directory it reports one AnalyzeTask to every registered listener, holding the directory's
 * subdirectories, its files and their total size. startScan checks the roots, puts them on a
 * shared blocking queue, then starts threadCount copies of one worker that wait on a barrier so
 * they all begin together. Each worker takes a directory, lists it, queues its subdirectories for
 * the other workers and hands the listing to the listeners. pendingCount counts directories queued
 * or still being listed, and the worker that finds it zero with an empty queue ends the scan
 * through stopScan, which also notifies the listeners.
 */
package app.core;

import android.net.Uri;
import android.text.TextUtils;

import com.pelvorix.android.pop.DialogTaskHandler;
import com.pelvorix.android.pop.esclasses.ESActivity;
import com.pelvorix.android.util.Logger;
import com.pelvorix.android.util.PathUtils2;
import com.pelvorix.fs.FileObject;
import com.pelvorix.fs.FileSystemException;
import com.pelvorix.fs.impl.local.DocumentTreeHelper;
import com.pelvorix.fs.impl.local.LocalFileObject;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.BrokenBarrierException;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CyclicBarrier;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.atomic.AtomicInteger;

public class DiskScanner {

	private static final String TAG = "fe";

	/**
	 * Directories waiting to be listed, shared by all workers; it is unbounded, so put never waits
	 * for space.
	 */
	private final BlockingQueue<File> pendingQueue;
	/**
	 * Raised before each put and lowered in the worker's finally after scanDirectory, so it stays
	 * above zero while any directory is queued or still being listed; checkFinished relies on
	 * this.
	 */
	private final AtomicInteger pendingCount;
    /**
     * Set by cancel, or by checkInterrupted when a worker's thread is interrupted; scanDirectory
     * checks it for each entry to stop listing early.
     */
    private volatile boolean interrupted;
    /**
     * Workers loop while this is true; checkFinished, stopScan and an InterruptedException in a
     * worker clear it.
     */
    private volatile boolean scanning;
    private final ExecutorService executor;
    private final ExcludeFilter ignoreFilter;
    private final List<DuplicateAnalyzerApi> listeners;
    /**
     * Its party count equals threadCount, so await returns only once every worker started by
     * startScan has reached it.
     */
    private final CyclicBarrier barrier;
    /**
     * Counts every non-directory entry seen, including hidden ones that are then skipped.
     */
    private final AtomicInteger fileCount;
    private final AtomicInteger dirCount;
    private final FileItemProvider fileProvider;
    private long startTime;
    /**
     * Overwritten by the constructor; 10 is only the upper bound applied there.
     */
    private int threadCount = 10;
    /**
     * Never reset, so the document-permission task in prepareScanPaths runs for at most one path
     * over the life of the instance.
     */
    private boolean analysisStarted = false;

	/**
	 * The one Runnable that every pool thread runs; all of them share the queue, the counters and
	 * the flags.
	 */
	private final Runnable scannerTask = new Runnable() {
		@Override
		public void run() {
			try {
				// Holds each worker until all threadCount workers have started; on an exception it
				// is printed and the worker goes on into the loop.
				barrier.await();
			} catch (InterruptedException e) {
				e.printStackTrace();
			} catch (BrokenBarrierException e) {
				e.printStackTrace();
			}

			while (scanning) {
				try {
					// Checked before take, so a worker that sees no work left ends the scan
					// instead of blocking on an empty queue.
					if (checkFinished())
						break;
					// Blocks until a directory is queued; workers blocked here are released by the
					// interrupt from executor.shutdownNow in stopScan.
					File file = pendingQueue.take();
					try {
						scanDirectory(file);
					} finally {
						// Done in finally so a directory whose listing throws still counts as
						// finished; otherwise pendingCount would never reach zero.
						pendingCount.decrementAndGet();
					}
				} catch (InterruptedException e) {
					scanning = false;
					e.printStackTrace();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			Logger.debug(TAG, "exit the scanner task!");
		}
	};

	/**
	 * The path only selects the FileItemProvider; the directories to scan are given to startScan.
	 */
	public DiskScanner(String path) {
		// 线程数默认为逻辑核心数*2，最大不超过10
		threadCount = Runtime.getRuntime().availableProcessors() * 2;
		// For example, 4 logical processors give 8 threads, and 8 give 16, which is cut to 10.
		threadCount = threadCount <= 10 ? threadCount : 10;
		listeners = new CopyOnWriteArrayList<DuplicateAnalyzerApi>();
		pendingQueue = new LinkedBlockingQueue<File>();
		pendingCount = new AtomicInteger(0);
		ignoreFilter = new ExcludeFilter();
		// Must match the number of workers startScan starts; with fewer workers await would never
		// return.
		barrier = new CyclicBarrier(threadCount);
		fileCount = new AtomicInteger(0);
		dirCount = new AtomicInteger(0);
		fileProvider = createFileProvider(path);
		// The pool is as large as threadCount, so every worker can run at once and get past the
		// barrier.
		executor = Executors.newFixedThreadPool(threadCount, new PrefixedThreadFactory("Disk Scanner"));
	}

	/**
	 * Tests the path kinds in this order and the first match wins, so a path matching several
	 * kinds gets the earliest provider; any other path gets DefaultFileProvider.
	 */
	private FileItemProvider createFileProvider(String path) {
		if (PathUtils2.isMediaScanner2Path(path)) {
			return new MediaFileScanner2();
		} else if (PathUtils2.isAltProviderPath(path) || PathUtils2.isAltProviderExtraPath(path)) {
			return new AltFileProvider();
		} else if (PathUtils2.isMediaScanner3Path(path)) {
			return new MediaFileScanner3();
		} else if (PathUtils2.isMediaScannerPath(path)) {
			return new MediaFileScanner();
		} else {
			return new DefaultFileProvider();
		}
	}

    /**
     * Returns true if cancel set the flag or the current thread is interrupted; the second case
     * also sets the flag so the other workers stop too.
     */
    private boolean checkInterrupted() {
        if (interrupted) {
            Logger.info(TAG, "收到线程中断！！");
            return true;
        }
        if (Thread.currentThread().isInterrupted()) {
            Logger.info(TAG, "收到线程中断！！");
            interrupted = true;
            return true;
        }
        return false;
    }

	/**
	 * Returns false while any directory is queued or still being listed.
	 */
	private boolean checkFinished() {
		if (pendingCount.get() != 0 || !pendingQueue.isEmpty()) {
			return false;
		}

		// 扫描线程已经结束
		Logger.info(TAG, "check the scanner finished!");
		// Only the first worker to get here flips scanning and runs the finish steps; later ones
		// see scanning false and just return true so they exit.
		synchronized (pendingQueue) {
			if (!scanning) {
				return true;
			}
			scanning = false;
		}
		Logger.info(TAG, "finish scan...");

		long endTime = System.currentTimeMillis();
		Logger.info(TAG, "目录分析耗时Expired: " + (endTime - startTime) + " ms");
		// Runs on a worker thread, so the shutdownNow inside stopScan interrupts this thread as
		// well.
		stopScan();
		return true;
	}

	/**
	 * Keeps only non-empty paths that exist, adds a trailing slash to each, queues each as a root
	 * and returns them. Null or empty input gives an empty list, which makes startScan return
	 * without starting anything.
	 */
	private List<String> prepareScanPaths(List<String> scanPaths) {
		Logger.debug(TAG, "prepare for scanning...");
		if (scanPaths == null || scanPaths.isEmpty()) {
			return Collections.emptyList();
		}

		List<String> paths = new ArrayList<String>(scanPaths.size());
		for (String path : scanPaths) {
			if (TextUtils.isEmpty(path)) {
				continue;
			}
			
			boolean exists = false;
			// Document-tree paths are checked through DocumentTreeHelper; a null result or a
			// FileSystemException counts as not existing.
			if (PathUtils2.isDocumentTreePath(path)) {
			   FileObject fileInfo = DocumentTreeHelper.queryDocument(path);
			   if (fileInfo != null) {
			       try {
                    exists = fileInfo.isAccessible();
                } catch (FileSystemException e) {
                }
			   }
			} else {
				File file = new File(path);
				exists = file.exists();
			}
			if (!exists) {
			    Logger.warn(TAG, "no exist path!: " + path);
			    continue;
			}

			// For example "/sdcard/DCIM" becomes "/sdcard/DCIM/".
			if (!path.endsWith("/")) {
				path += "/";
			}

            // For the first path needing document permission, runs a Task that converts the path
            // to a document Uri and stores it as result 0, with a DialogTaskHandler on the current
            // activity as its decision listener.
            if (!analysisStarted && PathUtils2.needsDocumentPermission(path)) {
                analysisStarted = true;
                final String analysisPath = path;
                Task task = new Task() {
                    @Override
                    public boolean doWork() {
                        Uri uri = DocumentTreeHelper.toDocumentUri(analysisPath);
                        boolean result = uri != null;
                        if (result) {
                            setResult(0, uri);
                        }
                        return result;
                    }
                };
                task.setDecisionListener(new DialogTaskHandler(ESActivity.getCurrentActivity(), "analysis"));
                task.run(false);
            }

			try {
				// The count is raised together with each put so it matches the decrement the
				// worker makes after listing this root.
				pendingCount.incrementAndGet();
				pendingQueue.put(new File(path));
			} catch (InterruptedException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
			paths.add(path);
		}
		return paths;
	}

	/**
	 * Lists one directory, through DocumentTreeHelper for document-tree paths or File.listFiles
	 * otherwise. It queues the visible subdirectories for other workers, builds file entries
	 * through fileProvider and reports one AnalyzeTask to each listener. An unreadable directory,
	 * where the listing is null, returns without any report.
	 */
	private void scanDirectory(File dir) throws InterruptedException {
		dirCount.incrementAndGet();

		List<FileObject> resultList = null;
		File[] files = null;
		if (PathUtils2.isDocumentTreePath(dir.getPath())) {
			resultList = DocumentTreeHelper.listFilesWithTask(dir.getPath(), null, false);
			
			if (resultList == null) {
				return;
			}
		}
		
		// resultList is still null here only for plain paths, and files is used only in that case.
		if (resultList == null) {
			files = dir.listFiles();
			if (files == null) {
				return;
			}
		}

		// File drops a trailing slash from its path, so "/sdcard/DCIM/" gives getPath
		// "/sdcard/DCIM" and dirPath "/sdcard/DCIM/" again.
		String dirPath = dir.getPath() + "/";
		final int length = resultList == null ? files.length : resultList.size();
		// An empty directory is still reported, as a task holding only its path.
		if (length == 0) {
			AnalyzeTask singleTask = new AnalyzeTask(dirPath);
			for (DuplicateAnalyzerApi listener : listeners) {
				listener.onDirectoryScanned(singleTask);
			}
			return;
		}

		int dirIndex = 0;
		// Both arrays are sized to the full entry count because the split between directories and
		// files is not known ahead; dirIndex and fileIndex mark the used slots.
		FileObject[] allDirs = new FileObject[length];
		int fileIndex = 0;
		FileObject[] allFiles = new FileObject[length];
		long dirSize = 0;
		
		for (int i = 0; i < length; i++) {
			// On cancel the loop stops, but what was collected so far is still reported below.
			if(checkInterrupted()) {
				break;
			}
			
			FileObject file;
			if (resultList != null) {
				file = resultList.get(i);
			} else {
				file = new LocalFileObject(files[i]);
			}
			
			if (file == null) {
				continue;
			}

			if (file.getFileType().isDirectory()) {
				// Hidden directories are neither queued nor reported, so nothing below them is
				// scanned.
				if (ignoreFilter.isHiddenName(file.getName())) {
					Logger.info(TAG, "ignore: " + file.getPath());
					continue;
				}
				allDirs[dirIndex++] = file;
				// 目录投放进线程池中并行处理
				pendingCount.incrementAndGet();
				// The increment must come before this put; otherwise another worker could take,
				// finish and decrement first, letting the count briefly reach zero and end the
				// scan early.
				pendingQueue.put(new File(file.getPath()));
			} else {
				// Counted before the hidden check, so hidden files are included in fileCount.
				fileCount.incrementAndGet();
				
				if (ignoreFilter.isHiddenName(file.getName())) {
					Logger.info(TAG, "ignore: " + file.getName());
					continue;
				}

				allFiles[fileIndex++] = file;
				// Sums only the lengths of visible files in this directory, not the contents of
				// subdirectories.
				dirSize += file.length();
			}
		}

		// 处理当前目录中的所有子目录
		FilePathItem[] dirs = new FilePathItem[dirIndex];
		for (int i = 0; i < dirIndex; i++) {
			String path = allDirs[i].getPath();
			// Adds a trailing slash so subdirectory paths take the same form as dirPath.
			if (!path.endsWith("/")) {
				path += "/";
			}
			dirs[i] = new FilePathItem(path);
		}

		// 处理当前目录中的所有文件，并获取FileEntry
		List<LocalFileItem> fileList = new ArrayList<LocalFileItem>(fileIndex);
		for (int i = 0; i < fileIndex; i++) {
			// createEntry may return null; those files are dropped, so entries can be fewer than
			// fileIndex.
			LocalFileItem entry = fileProvider.createEntry(new File(allFiles[i].getPath()));
			if (entry != null) {
				fileList.add(entry);
			}
		}

		LocalFileItem[] entries = new LocalFileItem[fileList.size()];
		if (!fileList.isEmpty()) {
			fileList.toArray(entries);
		}
		// dirSize still includes files that the provider dropped.
		AnalyzeTask task = new AnalyzeTask(dirPath, dirs, entries, dirSize);
		for (DuplicateAnalyzerApi listener : listeners) {
			listener.onDirectoryScanned(task);
		}
	}

	/**
	 * 增加分析结果的监听
	 */
	public void addListener(DuplicateAnalyzerApi listener) {
		// Null is ignored; the copy-on-write list lets listeners be added or removed while workers
		// iterate it.
		if (listener != null) {
			listeners.add(listener);
		}
	}

	/**
	 * 终止目录分析
	 */
	public void cancel() {
		Logger.info(TAG, "取消目录分析！！");
		// The flag is set before stopScan so workers in the middle of a listing break out of it.
		interrupted = true;
		stopScan();
	}

	/**
	 * 结束目录分析
	 */
	public synchronized void stopScan() {
		Logger.info(TAG, "目录分析正常结束...");
		// Clears the queue and interrupts workers blocked in take; pendingCount is not reset here.
		scanning = false;
		pendingQueue.clear();
		executor.shutdownNow();
		// A scanner thread that ends the scan has interrupted itself above; cleared, so that the
		// listeners can still queue their end of analysis.
		Thread.interrupted();

		// Listeners are stopped on the calling thread, which may be a worker when checkFinished
		// ends the scan.
		for(DuplicateAnalyzerApi listener : listeners) {
			listener.stop();
		}
	}

	/**
	 * 去除分析结果的监听
	 */
	public void removeListener(DuplicateAnalyzerApi listener) {
		// Null is ignored; removal takes effect for later reports.
		if (listener != null) {
			listeners.remove(listener);
		}
	}

	/**
	 * 启动目录分析
	 * 
	 * @param scanPaths
	 *            启动分析路径集合
	 */
	public synchronized void startScan(List<String> scanPaths) {
		// The pool is shut down by stopScan, so after one scan has ended a further execute would
		// be rejected; each instance runs one scan.
		startTime = System.currentTimeMillis();
		// Reset before prepareScanPaths, which raises it once for each root it queues.
		pendingCount.set(0);
		List<String> paths = prepareScanPaths(scanPaths);
		// With no usable root, neither the provider nor the listeners are told anything and no
		// worker starts.
		if (paths.isEmpty()) {
			Logger.debug(TAG, "fail to prepare for scanning...");
			return;
		}

		// The provider is prepared and given the checked paths before any worker can call
		// createEntry.
		fileProvider.prepare();
		fileProvider.setScanPaths(paths);
		for (DuplicateAnalyzerApi listener : listeners) {
			listener.onScanStarted(paths);
		}

		Logger.info(TAG, "start scan...");
		interrupted = false;
		// Set before the workers start so each one enters its loop.
		scanning = true;
		// Starts exactly threadCount workers, matching the barrier's party count.
		for (int i = 0; i < threadCount; i++) {
			executor.execute(scannerTask);
		}
	}
}
