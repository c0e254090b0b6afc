/*
 * Shows how much space each entry of a local storage directory takes, in a RecyclerView list,
 * along with the volume's total, used and free space. Navigation (loadPath, a directory click,
 * getParentFile) sets currentDir and calls reload, which starts a background thread that lists and
 * filters the directory and scans it into a fresh pendingCounter. The thread posts message 2 to
 * the handler, and after the progress dialog has had its time, commitScan swaps pendingCounter
 * into usageCounter and rebuilds the adapter. statsStack holds the scanner of each directory
 * entered below the loaded path, so summaries can report the shown level, while scrollStateStack
 * restores the list position on the way back up. The twelve totalX fields hold running category
 * sizes and counts, which loadPath zeroes and which scans, deletions and re-adds adjust.
 */
package com.pelvorix.android.pop.app.diskusage;

import android.app.Activity;
import android.content.DialogInterface;
import android.graphics.Rect;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.pelvorix.android.pop.app.log.WrapContentLinearLayoutManager;
import com.pelvorix.android.pop.AppPaths;
import com.pelvorix.android.pop.AppSettings;
import com.pelvorix.android.pop.utils.FileOperations;
import com.pelvorix.android.pop.view.utils.FileActionUtils;
import com.pelvorix.android.ui.adapter.ListAdapter_DiskUsage;
import com.pelvorix.android.ui.theme.ThemeManager;
import com.pelvorix.android.ui.view.ToastUtils;
import com.pelvorix.android.util.CommonUtils;
import com.pelvorix.android.util.PathUtils2;
import com.pelvorix.android.util.TypedMap;
import com.pelvorix.android.view.FeaturedGridViewWrapper;
import com.pelvorix.android.view.FileGridViewWrapper;
import com.pelvorix.android.view.PathFilter;
import com.pelvorix.android.widget.ScanProgressDialog;
import com.pelvorix.fs.FileObject;
import com.pelvorix.fs.impl.local.LocalFileObject;
import com.pelvorix.fs.util.FileScanner;
import com.pelvorix.fs.util.FileSizeCounter;
import com.pelvorix.fs.util.FileUtils;

import app.core.ActivityCallbacks;
import app.core.ActivityHost;
import app.core.DensityUtils;
import app.core.FileBrowserHost;
import app.core.Task;
import app.core.TaskListener;

import java.io.File;
import java.io.FileFilter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Stack;

public class DiskUsageView extends FileGridViewWrapper {
    /**
     * Used by loadPath when the requested path is blank, and placed at the head of getStoragePaths
     * when the primary storage is mounted.
     */
    private static final String rootPath = AppPaths.getExternalStoragePath();
    private static final DisplayMetrics dm = new DisplayMetrics();
    /**
     * totalSpace, usedSpace and blockSize are read from storage by updateSpaceInfo(true);
     * usedSpace is later shifted by addToTotals and subtractFromTotals as entries are rescanned or
     * deleted.
     */
    private long totalSpace;
    private long usedSpace;
    private long blockSize;
    /**
     * Running sum of block-rounded file sizes for the scan in progress, shown as progress against
     * the dialog's max.
     */
    private long scannedSize;
    private RecyclerView recyclerView;
    private LinearLayoutManager layoutManager;
    private ScanProgressDialog progressDialog;
    private ListAdapter_DiskUsage adapter;
    /**
     * currentDir is the directory being shown or navigated to; pendingDir is set to currentDir on
     * each commit, so it names the last committed directory, which getParentFile steps up from and
     * the cancel listener returns to.
     */
    private File currentDir;
    private File pendingDir;
    private FeaturedGridViewWrapper.ItemClickListener itemClickListener;
    private FeaturedGridViewWrapper.ItemLongClickListener optionsListener;
    /**
     * Set by onFirstShow; until then browseTo does nothing.
     */
    private boolean loaded = false;
    /**
     * usageCounter is what the adapter lists; pendingCounter is filled by the background thread
     * and becomes usageCounter only in commitScan, so a cancelled scan leaves the shown data
     * untouched.
     */
    private UsageCounter usageCounter;
    private UsageCounter pendingCounter;
    /**
     * Guards the creation of pendingCounter on the scan thread against cancelScan reading it on
     * the UI thread.
     */
    private Object lock = new Object();
    /**
     * Set by getParentFile so that commitScan pops the stacks instead of pushing; every commitScan
     * clears it.
     */
    private boolean navigatingUp = false;
    /**
     * Set by cancelScan and cleared by refresh; while it is set, commitScan leaves usageCounter
     * and the stacks alone.
     */
    private boolean cancelled = false;
    /**
     * Non-zero while a scan is in flight; clicks, loadPath and getParentFile refuse to start
     * another scan until message 2 or an error path sets it back to 0.
     */
    private long scanStartTime = 0;
    /**
     * Counters keyed by path string; loadPath reuses a cached counter instead of creating one, and
     * refresh(true) drops the entry to force a new one.
     */
    private HashMap<String, UsageCounter> counterCache = new HashMap<String, UsageCounter>();
    protected FileScanner.ProgressListener sizeListener = new FileScanner.ProgressListener() {
        @Override
        public void onFileScanned(File currentItem) {
            long size = currentItem.length();
            // The file length is rounded up to whole blocks: with blockSize 4096, a length of 5000
            // gives roundOff 904 and size (1 + 1) * 4096 = 8192, while 4096 and 0 stay as they
            // are. blockSize must be non-zero here, so updateSpaceInfo(true) has to run before any
            // scan.
            long roundOff = size % blockSize;

            if (roundOff != 0)
                size = (size / blockSize + 1) * blockSize;

            scannedSize += size;
            try {
                if (progressDialog != null) {
                    progressDialog.setMessage(currentItem.getAbsolutePath());
                    progressDialog.setProgress(scannedSize);
                }
            } catch (NullPointerException e) {
                //ignore if progress dialog dismissed just now
            }
        }
    };
    /**
     * totalD, F, H, L, J and N hold the sizes of categories 0, 1, 2, 3, 4 and 5, and totalE, G, I,
     * M, K and O the matching counts; J/K are category 4 and L/M category 3, an order every reader
     * of these fields has to keep.
     */
    private long totalD = 0;
    private long totalE = 0;
    private long totalF = 0;
    private long totalG = 0;
    private long totalH = 0;
    private long totalI = 0;
    private long totalJ = 0;
    private long totalK = 0;
    private long totalL = 0;
    private long totalM = 0;
    private long totalN = 0;
    private long totalO = 0;
    /**
     * Set by loadPath; while it is set, a successful scan adds the cached category totals, and a
     * dismissal after a cancel skips the commit.
     */
    private boolean navigating = false;
    /**
     * Scanners of the directories entered below the loaded path, with the shown directory on top;
     * addToTotals and subtractFromTotals adjust every level so the ancestors' sums stay correct.
     */
    private Stack<FileScanner> statsStack = new Stack<FileScanner>();
    /**
     * Layout manager states saved on each descent and restored, last first, on each ascent.
     */
    private Stack<Parcelable> scrollStateStack = new Stack<Parcelable>();
    /**
     * Message codes: 1 shows the dialog 800 ms after startProgress, 2 marks the end of a scan, 3
     * rebuilds the adapter after a sort change, 5 reconciles the list after a delete.
     */
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            if (1 == msg.what)
                showProgress();
            else if (2 == msg.what) {
                if (isProgressShowing()) {
                    // The dialog stays up for at least two seconds: if it has shown for 600 ms,
                    // message 2 is sent again after 1400 ms; by then scanStartTime is 0, so delta
                    // is large and the dialog is dismissed, whose dismiss listener commits.
                    long delta = System.currentTimeMillis() - scanStartTime;
                    if (delta < 2000)
                        handler.sendEmptyMessageDelayed(2, 2000 - delta);
                    else
                        dismissProgress();
                } else {
                    //dialog already closed, so commit scan here
                    navigating = false;
                    commitScan();
                }
                // Clearing this allows navigation again, and turns a still-pending message 1 into
                // a no-op in showProgress, so a fast scan never flashes the dialog.
                scanStartTime = 0;
            } else if (msg.what == 3) {
                refreshAdapter();
            } else if (5 == msg.what) {
                // msg.obj is the list passed in by deleteEntries. Entries that no longer exist are
                // removed from the counter, and any that survived are rescanned with a new
                // FileSizeCounter whose figures go back into the stacks, usedSpace and the totals.
                List<FileObject> entries = (List<FileObject>) msg.obj;
                //update disk usage summary
                for (FileObject item : entries) {
                    File file = ((FileItem) item).getFile();
                    if (!file.exists()) {
                        usageCounter.removeEntry(file.getAbsolutePath());
                    } else {
                        FileSizeCounter scanner = new FileSizeCounter(file, blockSize);
                        addToTotals(scanner);
                        usageCounter.scanners.put(file.getAbsolutePath(), scanner);
                    }
                }
                // A new adapter is built and attached so the list picks up the changed counter
                // contents.
                adapter = new ListAdapter_DiskUsage(activity, usageCounter);
                adapter.setItemClickListener(itemClickListener);
                adapter.setOptionsListener(optionsListener);
                recyclerView.setAdapter(adapter);
                // false recomputes free space as totalSpace minus the adjusted usedSpace instead
                // of querying storage again.
                updateSpaceInfo(false);
                getCategoryTotals(false);
            }
        }
    };
    String currentPath;

    /**
     * Replaces the inherited grid view's contents with an inflated layout holding the
     * RecyclerView; the layout and the decoration depend on ThemeManager's alternate-layout flag,
     * and the alternate one gets no top spacing.
     */
    public DiskUsageView(Activity activity, FileBrowserHost host, FileGridViewWrapper.Callbacks callbacks) {
        super(activity, host, callbacks);

        ViewGroup parent = (ViewGroup) gridView.getParent();
        // The parent must be emptied before the new layout is added, so only the RecyclerView
        // layout remains under it.
        parent.removeAllViews();

        ItemOffsetDecoration decoration;

        if (ThemeManager.getInstance().useAlternateLayout()) {
            parent.addView(inflater.inflate(2131493510, null));
            decoration = new ItemOffsetDecoration(false, true);
        } else {
            parent.addView(inflater.inflate(2131493137, null));
            decoration = new ItemOffsetDecoration(true, true);
        }

        recyclerView = (RecyclerView) findView(2131297968);
        recyclerView.setVisibility(View.VISIBLE);
        recyclerView.setBackgroundColor(android.graphics.Color.TRANSPARENT);

        // A linear layout manager is used here because commitScan saves and restores its state
        // when moving between levels.
        layoutManager = new WrapContentLinearLayoutManager(activity);

        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addItemDecoration(decoration);
        recyclerView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
        currentPath = CommonUtils.isBlank(null) ? rootPath : null;

        // Must run after the views exist, because it writes the count summary label.
        setupItemClick();
    }

    protected void onRelease() {
    }

    /**
     * Adds one scanner's figures to every scanner on statsStack, to usedSpace and to the twelve
     * totals; subtractFromTotals undoes exactly the same set of changes.
     */
    private void addToTotals(FileScanner scanner) {
        for (int i = 0; i < statsStack.size(); i++) {
            addStats(statsStack.get(i), scanner);
        }
        usedSpace += scanner.totalSize;
        totalD += scanner.category0Size;
        totalE += scanner.category0Count;
        totalF += scanner.category1Size;
        totalG += scanner.category1Count;
        totalH += scanner.category2Size;
        totalI += scanner.category2Count;
        totalJ += scanner.category4Size;
        totalK += scanner.category4Count;
        totalL += scanner.category3Size;
        totalM += scanner.category3Count;
        totalN += scanner.category5Size;
        totalO += scanner.category5Count;
    }

    /**
     * Adds each field of scanner into result, one pair at a time; subtractStats mirrors it field
     * for field.
     */
    private void addStats(FileScanner result, FileScanner scanner) {
        result.totalSize += scanner.totalSize;
        result.totalCount += scanner.totalCount;
        result.dirCount += scanner.dirCount;
        result.category0Size += scanner.category0Size;
        result.category0Count += scanner.category0Count;
        result.category1Size += scanner.category1Size;
        result.category1Count += scanner.category1Count;
        result.category2Size += scanner.category2Size;
        result.category2Count += scanner.category2Count;
        result.category4Size += scanner.category4Size;
        result.category4Count += scanner.category4Count;
        result.category3Size += scanner.category3Size;
        result.category3Count += scanner.category3Count;
        result.category5Size += scanner.category5Size;
        result.category5Count += scanner.category5Count;
    }

    /**
     * cancelled is set before the pending counter is cancelled, so a scan thread that finishes
     * anyway still has its result skipped by commitScan.
     */
    private void cancelScan() {
        cancelled = true;
        synchronized (lock) {
            if (pendingCounter != null) {
                pendingCounter.cancel();
            }
        }

        // The list is emptied only when currentDir is the loaded path itself; the work is posted
        // to the handler because the adapter must be changed on the handler's thread.
        if (CommonUtils.isEqualValue(currentPath, currentDir.getAbsolutePath())) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (adapter != null) {
                        adapter.setData(null);
                        recyclerView.setAdapter(adapter);
                    }
                }
            });
        }
    }

    /**
     * Returns null if the dialog cannot be built, and every caller checks for null before using
     * it.
     */
    private ScanProgressDialog createProgressDialog() {

        ScanProgressDialog temp = null;
        try {
            temp = new ScanProgressDialog(activity);

            temp.setProgressStyle(new ScanProgressDialog.ProgressStyle());
            temp.setTitle(getString(2131822944));
            temp.setStyle(1);
            temp.setCancelable(false);
            // Cancelling stops the scan and puts currentDir back to the last committed directory,
            // telling the path listener about the return.
            temp.setCancelListener(new ScanProgressDialog.DoneListener() {
                @Override
                public boolean onDone() {
                    cancelScan();
                    if (pendingDir != null) {
                        currentDir = pendingDir;
                        if (pathChangeListener != null) {
                            pathChangeListener.onPathChangedSimple("du://" + currentDir.getAbsolutePath(), true);
                        }
                    }
                    return false;
                }

            });
            // After a cancel during a loadPath navigation, the commit is skipped and navigating
            // stays set; otherwise the dismissal commits the finished scan and drops the dialog
            // reference.
            temp.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface temp) {
                    if (navigating && cancelled)
                        return;
                    else
                        navigating = false;
                    commitScan();
                    progressDialog = null;
                }
            });
        } catch (Exception e) {
            temp = null;
        }

        return temp;
    }

    /**
     * Dismissing fires the dismiss listener, which commits the scan; the callbacks are then told
     * the load has completed.
     */
    private void dismissProgress() {
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }

        if (callbacks != null)
            callbacks.onComplete(this, true);
    }

    /**
     * Adds the category figures of every non-null scanner in pendingCounter into the totals, but
     * not usedSpace, which loadPath read from storage; it runs only after loadPath has zeroed the
     * totals.
     */
    private void addCachedTotals() {
        Iterator<Map.Entry<String, FileScanner>> iterator = pendingCounter.scanners.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<String, FileScanner> item = iterator.next();
            FileScanner scanner = item.getValue();
            if (scanner != null) {
                totalD += scanner.category0Size;
                totalE += scanner.category0Count;
                totalF += scanner.category1Size;
                totalG += scanner.category1Count;
                totalH += scanner.category2Size;
                totalI += scanner.category2Count;
                totalJ += scanner.category4Size;
                totalK += scanner.category4Count;
                totalL += scanner.category3Size;
                totalM += scanner.category3Count;
                totalN += scanner.category5Size;
                totalO += scanner.category5Count;
            }
        }
    }

    private boolean isProgressShowing() {
        if (progressDialog != null)
            return progressDialog.isShowing();
        else
            return false;
    }

    private void reloadSpaceInfo() {
        updateSpaceInfo(true);
    }

    /**
     * With fetch true, space comes from the storage query: 1,000,000 blocks with 250,000 free at
     * 4096 bytes give total 4,096,000,000, used 3,072,000,000 and free 1,024,000,000. With fetch
     * false, free is derived from the stored values.
     */
    private void updateSpaceInfo(boolean fetch) {
        long freeSpace = 0;
        if (fetch) {
            // block count, free blocks, block size
            long[] result = FileUtils.getStorageBlocks(currentPath);
            totalSpace = result[0] * result[2];
            usedSpace = (result[0] - result[1]) * result[2];
            blockSize = result[2];
            freeSpace = result[1] * result[2];
        } else {
            freeSpace = totalSpace - usedSpace;
        }

        TextView totalSize = (TextView) findView(2131297084);
        TextView usedSize = (TextView) findView(2131297085);
        TextView unusedSize = (TextView) findView(2131297083);

        totalSize.setText(FileUtils.formatSize(totalSpace));
        usedSize.setText(FileUtils.formatSize(usedSpace));
        unusedSize.setText(FileUtils.formatSize(freeSpace));
    }

    /**
     * Does nothing to the data after a cancel, but always clears navigatingUp so the next
     * navigation starts fresh.
     */
    private void commitScan() {
        if (!cancelled) {
            FileScanner scanner;
            if (navigatingUp) {
                if (statsStack.size() > 0)
                    statsStack.pop();
            } else {
                // On descent, the entered directory's scanner comes from the counter still shown,
                // the parent listing, because usageCounter has not been swapped yet.
                scanner = usageCounter.getScanner(currentDir);
                if (scanner != null) {
                    // A reload of the same directory would push the same scanner twice, and
                    // addToTotals would then count its changes twice.
                    if (statsStack.size() > 0 && statsStack.peek() == scanner)
                        statsStack.pop();
                    statsStack.push(scanner);
                }
                // The scroll position is saved before refreshAdapter replaces the adapter and
                // resets it.
                scrollStateStack.push(layoutManager.onSaveInstanceState());
            }

            usageCounter = pendingCounter;
            pendingDir = currentDir;
            // currentPath only changes in loadPath, so this replaces the loaded path's cache entry
            // with the counter of whichever directory is now shown.
            counterCache.put(currentPath, usageCounter);
            refreshAdapter();

            // The saved scroll state is restored after refreshAdapter, so it applies to the new
            // adapter's list.
            if (navigatingUp) {
                if (scrollStateStack.size() > 0)
                    layoutManager.onRestoreInstanceState(scrollStateStack.pop());
            }
        }
        navigatingUp = false;
    }

    /**
     * Builds a new adapter over usageCounter and re-attaches both listeners, since a new adapter
     * starts without them.
     */
    private void refreshAdapter() {
        adapter = new ListAdapter_DiskUsage(activity, usageCounter);
        adapter.setItemClickListener(itemClickListener);
        adapter.setOptionsListener(optionsListener);
        recyclerView.setAdapter(adapter);
        getCategoryTotals(false);
    }

    /**
     * In selection mode a click toggles the item. Otherwise it is ignored while a scan is running,
     * a directory is entered with the dialog's max set to that directory's known scanned size, and
     * a file is opened.
     */
    private void setupItemClick() {
        TextView countSummary = ((TextView) findView(2131297675));
        countSummary.setText(getString(2131821038) + "/" + getString(2131821040));

        itemClickListener = new FeaturedGridViewWrapper.ItemClickListener() {

            @Override
            public void onItemClick(RecyclerView parent, View view, int position) {
                try {
                    if (selectionMode)
                        toggleSelection(position);
                    else {
                        if (scanStartTime != 0)
                            return;
                        File file = (File) adapter.getItem(position);
                        if (file.isDirectory()) {
                            currentDir = file;
                            if (pathChangeListener != null) {
                                pathChangeListener.onPathChangedSimple("du://" + currentDir.getAbsolutePath(), false);
                            }
                            FileScanner last = usageCounter.getScanner(file);

                            scannedSize = 0;
                            if (progressDialog == null) {
                                progressDialog = createProgressDialog();
                            }
                            if (progressDialog != null) {
                                progressDialog.reset();
                                progressDialog.setMax(last.getTotalSize());
                                progressDialog.setMessage(getString(2131822283));
                                progressDialog.setProgress(scannedSize);
                            }
                            reload();
                        } else {
                            FileActionUtils.openFile(getActivity(), file.getAbsolutePath(), file.getAbsolutePath());
                        }
                    }
                } catch (Exception e) {
                }
            }
        };

        if (adapter != null) {
            adapter.setItemClickListener(itemClickListener);
        }
    }

    /**
     * Runs from message 1 and shows the dialog only if the scan is still in flight; restarting
     * scanStartTime here makes the two-second minimum count from when the dialog appeared.
     */
    private void showProgress() {
        if (progressDialog == null) {
            progressDialog = createProgressDialog();
        }
        if (progressDialog != null && scanStartTime != 0) {
            progressDialog.show();
            scanStartTime = System.currentTimeMillis();
        }
    }

    /**
     * Showing the dialog is delayed by 800 ms, so a scan that ends sooner never shows it.
     */
    private void startProgress() {
        if (progressDialog == null) {
            progressDialog = createProgressDialog();
        }
        scanStartTime = System.currentTimeMillis();
        if (progressDialog != null)
            handler.sendEmptyMessageDelayed(1, 800);
    }

    private void loadPath(String path) {
        if (path != null && path.indexOf("du://") >= 0) {
            path = path.substring(5);
        }
        if (CommonUtils.isBlank(path)) {
            path = rootPath;
        }
        currentPath = path;
        currentDir = new File(currentPath);

        // currentPath and currentDir are already updated when a scan in flight makes this return
        // without starting a new one.
        if (scanStartTime != 0)
            return;

        if (pathChangeListener != null) {
            pathChangeListener.onPathChangedSimple("du://" + currentDir.getAbsolutePath(), false);
        }

        // Runs before any scan, because it sets blockSize, which sizeListener divides by.
        reloadSpaceInfo();
        navigating = true;
        statsStack.clear();

        totalD = 0;
        totalE = 0;
        totalF = 0;
        totalG = 0;
        totalH = 0;
        totalI = 0;
        totalJ = 0;
        totalK = 0;
        totalL = 0;
        totalM = 0;
        totalN = 0;
        totalO = 0;
        // A new counter is created and cached for an unseen path, with the dialog's max set to the
        // volume's used space; a cached counter is reused, with only the total space updated.
        if (counterCache.get(currentPath) == null) {
            usageCounter = new UsageCounter(getActivity());
            usageCounter.setProgressListener(sizeListener);
            usageCounter.setTotalSpace(totalSpace);
            usageCounter.setBlockSize(blockSize);
            counterCache.put(currentPath, usageCounter);
            if (progressDialog == null) {
                progressDialog = createProgressDialog();
            } else
                progressDialog.reset();
            if (progressDialog != null)
                progressDialog.setMax(usedSpace);

            scannedSize = 0;
        } else {
            usageCounter = counterCache.get(path);
            usageCounter.setTotalSpace(totalSpace);
        }

        reload();
    }

    /**
     * Takes a deleted entry's figures off every level of statsStack, usedSpace and the totals; it
     * is the inverse of addToTotals.
     */
    private void subtractFromTotals(FileScanner scanner) {
        for (int i = 0; i < statsStack.size(); i++) {
            subtractStats(statsStack.get(i), scanner);
        }
        usedSpace -= scanner.totalSize;
        totalD -= scanner.category0Size;
        totalE -= scanner.category0Count;
        totalF -= scanner.category1Size;
        totalG -= scanner.category1Count;
        totalH -= scanner.category2Size;
        totalI -= scanner.category2Count;
        totalJ -= scanner.category4Size;
        totalK -= scanner.category4Count;
        totalL -= scanner.category3Size;
        totalM -= scanner.category3Count;
        totalN -= scanner.category5Size;
        totalO -= scanner.category5Count;
    }

    private void subtractStats(FileScanner result, FileScanner scanner) {
        result.totalSize -= scanner.totalSize;
        result.totalCount -= scanner.totalCount;
        result.dirCount -= scanner.dirCount;
        result.category0Size -= scanner.category0Size;
        result.category0Count -= scanner.category0Count;
        result.category1Size -= scanner.category1Size;
        result.category1Count -= scanner.category1Count;
        result.category2Size -= scanner.category2Size;
        result.category2Count -= scanner.category2Count;
        result.category4Size -= scanner.category4Size;
        result.category4Count -= scanner.category4Count;
        result.category3Size -= scanner.category3Size;
        result.category3Count -= scanner.category3Count;
        result.category5Size -= scanner.category5Size;
        result.category5Count -= scanner.category5Count;
    }

    /**
     * Wraps each file of the shown counter in a FileItem, in the order getFiles returns them.
     */
    public List<FileObject> getEntries() {
        File[] files = usageCounter.getFiles();

        List<FileObject> result = new ArrayList<FileObject>();
        for (int i = 0; i < files.length; i++) {
            result.add(new FileItem(files[i]));
        }
        return result;
    }

    public int getItemCount() {
        if (adapter == null)
            return 0;
        return adapter.getItemCount();
    }

    /**
     * While the dialog shows, going back cancels the scan and stays at the current folder;
     * otherwise it moves to the parent.
     */
    public FileObject getPendingEntry() {
        if (isProgressShowing()) {
            cancelScan();
            return getCurrentFolder();
        } else {
            return getParentFile();
        }
    }

    /**
     * Returns null while a scan runs or once pendingDir is the loaded path. Otherwise it sets
     * navigatingUp, moves currentDir to the parent and reloads: showing /sdcard/A/B with stack [A,
     * B] gives A's total size as the dialog max, and with one or no entries, usedSpace is used.
     */
    @Override
    public FileObject getParentFile() {
        try {
            if (scanStartTime != 0)
                return null;

            if (!PathUtils2.isSamePath(currentPath, pendingDir.getPath())) {
                navigatingUp = true;
                this.currentDir = pendingDir.getParentFile();
                if (pathChangeListener != null) {
                    pathChangeListener.onPathChangedSimple("du://" + currentDir.getAbsolutePath(), false);
                }

                FileScanner last;
                if (statsStack.size() > 1)
                    last = statsStack.get(statsStack.size() - 2);
                else
                    last = null;

                scannedSize = 0;
                if (progressDialog == null) {
                    progressDialog = createProgressDialog();
                }
                if (progressDialog != null) {
                    progressDialog.reset();
                    progressDialog.setMax(last == null ? usedSpace : last.getTotalSize());
                    progressDialog.setMessage(getString(2131822283));
                    progressDialog.setProgress(scannedSize);
                }
                reload();

                return new FileItem(this.currentDir);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Statuses 4 and 5 hand the entries to message 5 so the list is reconciled on the handler's
     * thread; onDeleted takes each deleted entry's known scanned figures off the stacks and
     * totals.
     */
    public void deleteEntries(final List<FileObject> entries) {
        FileOperations.deleteFiles((ActivityHost) activity, entries, new TaskListener() {
            @Override
            public void onStateChanged(Task task, int action, int status) {
                if (status == 4 || status == 5) {
                    handler.sendMessage(handler.obtainMessage(5, entries));
                } else if (status == 2) {
                    handler.sendEmptyMessage(4);
                }
            }
        }, new FileOperations.OperationCallback() {
            @Override
            public void onConfirmed(List<FileObject> entries) {
            }

            @Override
            public void onDeleted(List<FileObject> entries) {
                int size = entries.size();
                for (int i = 0; i < size; i++) {
                    File item = ((FileItem) entries.get(i)).getFile();
                    FileScanner scanner = usageCounter.getScanner(item);
                    if (scanner != null) {
                        subtractFromTotals(scanner);
                    }
                }
            }
        });
    }

    /**
     * Calls made before the first show are dropped; onFirstShow does the initial load.
     */
    @Override
    public void browseTo(String path, TypedMap extras) {
        if (loaded)
            loadPath(path);
    }

    // Get paths to storage.
    protected List<String> getStoragePaths() {
        // Get storage paths.
        List<String> paths = PathUtils2.getStorageList();

        // Put the primary storage path first when it is mounted; otherwise leave it out.
        if (paths.remove(AppPaths.getExternalStoragePath())) {
            if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
                paths.add(0, rootPath);
            }
        }

        return paths;
    }

    /**
     * Returns seven counts in category order 0 to 5 plus a total. Without force and with a
     * non-empty stack they come from the shown directory's scanner, whose totalCount is used as
     * is; otherwise they come from the totals, with the total being the sum of the six.
     */
    public long[] getStatsSummary(boolean force) {
        long[] values = new long[7];
        int len = statsStack.size();

        if (!force && len != 0) {
            FileScanner scanner = statsStack.peek();
            values[0] = scanner.category0Count;
            values[1] = scanner.category1Count;
            values[2] = scanner.category2Count;
            values[3] = scanner.category3Count;
            values[4] = scanner.category4Count;
            values[5] = scanner.category5Count;
            values[6] = scanner.totalCount;
        } else {
            values[0] = totalE;
            values[1] = totalG;
            values[2] = totalI;
            values[3] = totalM;
            values[4] = totalK;
            values[5] = totalO;
            values[6] = values[0] + values[1] + values[2] + values[3] + values[4] + values[5];
        }
        return values;
    }

    /**
     * With push, returns eight values: six category sizes from the totals, then free space and
     * total space. Without push, returns seven: the shown directory's sizes and totalSize, or with
     * an empty stack the totals and their sum, so sizes 10, 20, 30, 0, 0 and 40 give 100.
     */
    public long[] getCategoryTotals(boolean push) {
        long[] stats = new long[push ? 8 : 7];

        int len = statsStack.size();
        if (push || len == 0) {
            stats[0] = totalD;
            stats[1] = totalF;
            stats[2] = totalH;
            stats[3] = totalL;
            stats[4] = totalJ;
            stats[5] = totalN;
            if (push) {
                stats[6] = totalSpace - usedSpace;
                stats[7] = totalSpace;
            } else {
                stats[6] = 0;
                for (int i = 0; i < 6; i++)
                    stats[6] += stats[i];
            }
        } else {
            FileScanner scanner = statsStack.peek();
            stats[0] = scanner.category0Size;
            stats[1] = scanner.category1Size;
            stats[2] = scanner.category2Size;
            stats[3] = scanner.category3Size;
            stats[4] = scanner.category4Size;
            stats[5] = scanner.category5Size;
            stats[6] = scanner.totalSize;
        }
        return stats;
    }

    public void onIndexChanged(int index) {
    }

    @Override
    public void refreshView() {
        if (adapter != null)
            adapter.notifyDataSetChanged();
    }

    /**
     * Returns null for a position outside the adapter's range or when there is no adapter.
     */
    public FileObject getEntryAt(int position) {
        if (adapter != null && position >= 0 && position < adapter.getItemCount()) {
            return new FileItem((File) adapter.getItem(position));
        }
        return null;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * selectedItems is keyed by list position; the listener is told only when the selection's size
     * changes, so selecting all 10 items after 3 notifies it, but a range of the same size does
     * not.
     */
    @Override
    public void toggleSelection(int action) {
        try {
            if (adapter == null)
                return;

            int lastCount = selectedItems.size();
            int itemCount = adapter.getItemCount();

            // -1: select all, -2: select none, -4: select the range between the marks
            if (action == -1) {
                selectedItems.clear();
                for (int i = 0; i < itemCount; i++) {
                    selectedItems.put(i, getEntryAt(i));
                }
            } else if (action == -2) {
                clearSelection();
            } else if (action == -4) {
                int[] range = getSelectionRange();
                if (range != null) {
                    selectedItems.clear();
                    for (int i = range[0]; i <= range[1]; i++) {
                        selectedItems.put(i, getEntryAt(i));
                    }
                }
            } else if (action >= 0 && action < itemCount) {
                if (!selectedItems.containsKey(action))
                    selectedItems.put(action, getEntryAt(action));
                else {
                    selectedItems.remove(Integer.valueOf(action));
                }
            }

            adapter.setSelectedPositions(new ArrayList<Integer>(selectedItems.keySet()));
            refreshView();
            if (selectionListener != null && lastCount != selectedItems.size())
                selectionListener.onSelectionChanged(getSelectedItems());
        } catch (final Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onFirstShow() {
        if (!loaded) {
            loaded = true;
            browseTo(getPageUrl());
        }
        super.onFirstShow();
    }

    @Override
    public void reload() {
        refresh(false);
    }

    /**
     * force drops the cached counter and goes through loadPath, which resets the totals and stack;
     * otherwise currentDir is rescanned on a background thread.
     */
    @Override
    public void refresh(boolean force) {
        if (force) {
            cancelled = false;
            counterCache.remove(currentPath);
            loadPath(currentPath);
        } else {
            cancelled = false;
            startProgress();
            // The storage paths are gathered once on the calling thread and used by the filter on
            // the scan thread.
            final List<String> excludedPaths = getStoragePaths();
            new Thread("DiskUsage-Counter") {
                @Override
                public void run() {
                    final PathFilter f = new PathFilter(currentDir.getAbsolutePath(), hashCode());
                    File[] files = currentDir.listFiles(new FileFilter() {
                        @Override
                        public boolean accept(File pathname) {
                            String p = pathname.getAbsolutePath();
                            for (String exc : excludedPaths) {
                                if (exc.equalsIgnoreCase(p))
                                    return false;

                                // A "/mnt" prefix is treated as equivalent, so an excluded
                                // "/mnt/sdcard" also rejects a child "/sdcard", and the reverse;
                                // all comparisons ignore case.
                                if (exc.startsWith("/mnt/") && !p.startsWith("/mnt/")) {
                                    if (exc.equalsIgnoreCase("/mnt" + p))
                                        return false;
                                }

                                if (p.startsWith("/mnt/") && !exc.startsWith("/mnt/")) {
                                    if (p.equalsIgnoreCase("/mnt" + exc))
                                        return false;
                                }
                            }

                            // Entries that pass the storage exclusions still have to pass the
                            // PathFilter built for currentDir.
                            if (!f.accept(new LocalFileObject(null, pathname, false)))
                                return false;

                            return true;
                        }
                    });

                    // listFiles returns null when the directory cannot be read; the dialog is
                    // closed, a message is shown and scanning is allowed again.
                    if (files == null) {
                        ((ActivityCallbacks) activity).runOnUi(new Runnable() {
                            @Override
                            public void run() {
                                dismissProgress();
                                ToastUtils.show(activity, 2131822464, Toast.LENGTH_LONG);
                                scanStartTime = 0;
                            }
                        });
                    } else {
                        try {
                            synchronized (lock) {
                                pendingCounter = new UsageCounter(getActivity());
                            }
                            // The new counter starts from a copy of the shown counter's scanner
                            // map, so the shown data stays unchanged while the scan runs.
                            pendingCounter.scanners.putAll(usageCounter.scanners);
                            pendingCounter.setProgressListener(sizeListener);
                            pendingCounter.setTotalSpace(totalSpace);
                            pendingCounter.setBlockSize(blockSize);
                            // When the scan fails while the loaded path is shown, its cache entry
                            // is dropped; message 2 is sent in either case, so the dialog always
                            // closes.
                            if (!pendingCounter.scan(files)) {
                                if (currentPath.equals(currentDir.getAbsolutePath())) {
                                    counterCache.remove(currentPath);
                                }
                            } else {
                                pendingCounter.setSortOrder(AppSettings.getInstance().getSortOrder());
                                if (navigating)
                                    addCachedTotals();
                            }
                            handler.sendEmptyMessage(2);
                        } catch (OutOfMemoryError e) {
                            ((ActivityCallbacks) activity).runOnUi(new Runnable() {
                                @Override
                                public void run() {
                                    dismissProgress();
                                    ToastUtils.show(activity, 2131822560, Toast.LENGTH_LONG);
                                    scanStartTime = 0;
                                }
                            });
                        }
                    }
                }
            }.start();
        }
    }

    @Override
    public void setSelectionMode(boolean selectionMode) {
        this.selectionMode = selectionMode;
        // Leaving selection mode clears the selection through toggleSelection(-2).
        if (!selectionMode) {
            toggleSelection(-2);
        } else {
            refreshView();
        }

        if (adapter != null) {
            adapter.setSelectionMode(selectionMode);
        }
    }

    @Override
    public void setItemLongClickListener(FeaturedGridViewWrapper.ItemLongClickListener listener) {
        this.optionsListener = listener;
        if (adapter != null) {
            adapter.setOptionsListener(listener);
        }
    }

    /**
     * The adapter rebuild goes through message 3 so it runs on the handler's thread.
     */
    public void setSortOrder(int sortOrder) {
        usageCounter.setSortOrder(sortOrder);
        handler.sendEmptyMessage(3);
    }

    @Override
    public void setTouchListener(View.OnTouchListener listener) {
        super.setTouchListener(listener);
        recyclerView.setOnTouchListener(listener);
    }

    /**
     * Adds 16 dp above the first item and below the last when enabled; a one-item list gets only
     * the top spacing, since the first branch wins.
     */
    class ItemOffsetDecoration extends RecyclerView.ItemDecoration {

        boolean topSpacing;
        boolean bottomSpacing;

        ItemOffsetDecoration(boolean top, boolean bottom) {
            topSpacing = top;
            bottomSpacing = bottom;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view,
                                   RecyclerView parent, RecyclerView.State state) {
            int itemPosition = parent.getChildLayoutPosition(view);

            if (itemPosition == 0) {
                if (topSpacing)
                    outRect.set(0, DensityUtils.dpToPx(activity, 16.0F), 0, 0);
            } else if (itemPosition == state.getItemCount() - 1) {
                if (bottomSpacing)
                    outRect.set(0, 0, 0, DensityUtils.dpToPx(activity, 16.0F));
            } else
                outRect.set(0, 0, 0, 0);
        }
    }

    @Override
    public FileObject getCurrentFolder() {
        return currentDir != null ? new FileItem(currentDir) : null;
    }

    /**
     * Before any directory has been set, the URL is built from currentPath.
     */
    @Override
    public String getPageUrl() {
        return currentDir != null ? "du://" + currentDir.getAbsolutePath() : "du://" + currentPath;
    }

    /**
     * Equality and hashing use the wrapped File alone, so two items for the same path compare
     * equal.
     */
    public static class FileItem extends LocalFileObject {
        protected File file = null;

        public FileItem(File file) {
            super(file);

            this.file = file;
        }

        @Override
        public boolean equals(Object o) {
            if (o != null && o instanceof FileItem) {
                FileItem f = (FileItem) o;
                return file.equals(f.file);
            }
            return false;
        }

        @Override
        public int hashCode() {
            return file.hashCode();
        }

        public File getFile() {
            return file;
        }
    }
}
