/*
 * Loads recently changed files as time-grouped log entries into a RecyclerView, either directly or
 * as the delegate of a HomeAdapter on the home page. Full refreshes and page appends run on new
 * threads that hold the LogListManager class lock, fill logItems, and then send message 1 or 2 to
 * uiHandler. That handler clears the loading or appending flag and pushes logItems into the
 * adapter. Entries come from ScanIndex when the file index is on, otherwise from EncodingConfig,
 * and network transfer history is merged in using the same age buckets. Selection state is shared
 * with the hosting FileExplorerActivity, and refreshLogs does nothing while selection mode is on.
 */
package com.pelvorix.android.pop.app.log;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.os.Handler;
import android.os.Message;
import android.util.Pair;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.pelvorix.android.cards.cardfactory.CmsCardChangeListener;
import com.pelvorix.android.pop.AppSettings;
import com.pelvorix.android.pop.FeatureSettings;
import com.pelvorix.android.pop.FexApplication;
import com.pelvorix.android.pop.R;
import com.pelvorix.android.pop.app.log.adapter.LogAdapter;
import com.pelvorix.android.pop.view.FileExplorerActivity;
import com.pelvorix.android.ui.homepage.HomeAdapter;
import com.pelvorix.android.util.CommonUtils;
import com.pelvorix.android.util.Logger;
import com.pelvorix.android.util.TimeUtils;
import com.pelvorix.android.widget.ApkSelectDialog;
import com.pelvorix.android.widget.FileTypeSelectDialog;
import com.pelvorix.fs.BaseFileObject;
import com.pelvorix.fs.FileObject;
import com.zenberix.runtime.PermissionUtils;

import app.core.NetTransferFile;
import app.core.NetTransferHistory;
import app.core.ScanIndex;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class LogListManager {

    /**
     * onLoadingChanged receives notifyFlag rather than the loading state. onCountUpdated is called
     * from uiHandler with logItems.size(), which counts entries rather than files.
     */
    public interface LogListener {
        /**
         * 开始刷新时回调
         */
        void onLoadingChanged(boolean isRefreshing);

        /**
         * 数据更新完成后的回调
         * @param totalItems 总共有多少条数据
         * @param newCount 新增了多少条数据
         */
        void onCountUpdated(int totalItems, int newCount);  // 更新完成后返回总条目/新增数的回调接口
    }

    private LogListener listener;
    /**
     * ALL and APPEND are handled identically in loadLogs: when the file index is on, either one
     * clears logItems and resets paging once, then reverts to MANUAL.
     */
    private static final int LOAD_MODE_MANUAL = 0;
    private static final int LOAD_MODE_ALL = 1;
    private static final int LOAD_MODE_APPEND = 2;

    private RecyclerView recyclerView;
    private LogAdapter adapter;
    private Context context;
    /**
     * Written by background threads and read by the adapter; pruneMissingFiles removes entries
     * while iterating it, which a CopyOnWriteArrayList iterator allows because it walks a
     * snapshot.
     */
    private List<LogEntry> logItems;

    /**
     * Gets every file of every entry that loadLogs processes, including entries cut off by the
     * home page limit. It is cleared only in resetLogs.
     */
    private List<FileObject> loadedFiles;       // 已加载文件列表
    private List<FileObject> selectedFiles;     // 已选中的文件列表

    /**
     * Time labels already placed in logItems, so a group continuing across a page boundary does
     * not get a second head entry.
     */
    private List<String> shownDates;

    private List<LogChooseFileTypeItem> fileTypeFilter;             // 文件类型过滤列表
    private List hiddenFolders;              // 隐藏文件夹列表
    private Map iconMap;

    /**
     * baseTime is set to the current time on each reset and ages are measured from it; cursorTime
     * starts equal to it and then moves back to the totalSize of the last loaded entry, so each
     * page queries older data.
     */
    private long baseTime;
    private long cursorTime;
    private int pageIndex;
    private int pageSize;
    /**
     * Read from the "last_log_time" setting, with -1 when it has never been saved; entries
     * modified after it are pinned and counted into newCount.
     */
    private long lastLogTime;               // 上次刷新的时间
    private int newCount;                   // 此次刷新新增的日志数量
    private boolean isHome;                 // 是否在首页

    private boolean loading;                // 是否正在刷新中
    private boolean appending;              // 是否正在执行追加更新
    private boolean reachedEnd;             // 是否已经到达末尾
    private String headerText;              // 文件列表头
    private boolean headerVisible = false;  //是否显示列表头
    private boolean selectionMode;          // 是否处于选中文件模式

    /**
     * Passed to LogListener.onLoadingChanged when a refresh starts.
     */
    private boolean notifyFlag;

    private ScanIndex.FinishListener finishListener = null;
    private EncodingConfig.Listener fileListener = null;
    private int loadMode = LOAD_MODE_MANUAL;

    private Runnable taskRunnable;
    private Runnable homeCardRunnable;

    /**
     * context is cast to FileExplorerActivity in resetAndRefresh, ensureSelectionMode and the
     * selection listener, so it must be that activity.
     */
    public LogListManager(Context context, RecyclerView recyclerView) {
        this.context = context;
        this.recyclerView = recyclerView;
        
        //初始化各值
        iconMap = FeatureSettings.getInstance().getIconMap();
        fileTypeFilter = FileTypeLogUtils.getCheckedFileTypes(context);
        hiddenFolders = new ArrayList<>(FeatureSettings.getInstance().getHiddenFolders());

        initViews();
    }

    private void initViews() {
        // Default query size; resetLogs may replace it with the number of entries already shown.
        pageSize = 200;
        adapter = new LogAdapter(context);
        logItems = new CopyOnWriteArrayList<>();
        loadedFiles = new ArrayList<>();
        selectedFiles = new ArrayList<>();
        shownDates = new ArrayList<>();
        WrapContentLinearLayoutManager layoutManager = new WrapContentLinearLayoutManager(context);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setNestedScrollingEnabled(false);
        recyclerView.setItemAnimator(null);
        // An existing HomeAdapter means home page mode: this adapter becomes its delegate (except
        // on an emulator) instead of being set on the RecyclerView.
        if (recyclerView.getAdapter() instanceof HomeAdapter) {
            isHome = true;
            adapter.attachRecyclerView(recyclerView);
            if (!CommonUtils.isEmulator()) {
                HomeAdapter homeAdapter = (HomeAdapter) recyclerView.getAdapter();
                homeAdapter.setDelegateAdapter(adapter);
                adapter.setHomeAdapter(homeAdapter);
            }
        } else {
            isHome = false;
            recyclerView.setAdapter(adapter);
        }
        adapter.setHomeMode(isHome);

        // 滚动到底部自动加载更多
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Paging on scroll only happens with the file index; the EncodingConfig path loads
                // a single page.
                if (FexApplication.useFileIndex) {
                    if (dy > 0 && logItems.size() > 0) {
                        int lastVisibleItem = ((LinearLayoutManager) LogListManager.this.recyclerView.getLayoutManager()).findLastVisibleItemPosition();
                        int totalItemCount = LogListManager.this.recyclerView.getAdapter().getItemCount();

                        if (LogListManager.this.recyclerView.getAdapter() instanceof HomeAdapter) {
                            // The home adapter's own rows up to lastItemIndex are subtracted from
                            // the count; for example, with a count of 50 left, an append starts
                            // once the last visible position reaches 48.
                            totalItemCount -= HomeAdapter.lastItemIndex;
                        }
                        int reservedItems = 2;
                        // The three flags keep a scroll from starting a second load while one is
                        // running or after the data has run out.
                        boolean shouldAppend = !appending && !loading && !reachedEnd
                                && lastVisibleItem >= (totalItemCount - reservedItems);
                        if (shouldAppend) {
                            loadMore();
                        }
                    }
                }
            }
        });

        if (FexApplication.useFileIndex) {
            // 添加索引刷新监听
            finishListener = new ScanIndex.FinishListener() {
                @Override
                public void onFinished() {
                    // uiHandler is bound to the thread that built this manager, so the refresh
                    // starts there even though the index finishes on another thread.
                    uiHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            refreshLogs(true);
                        }
                    });
                }
            };
            ScanIndex.getInstance().addFinishListener(finishListener);
        } else {
            // 添加事件监听
            fileListener = new EncodingConfig.Listener() {
            };
            EncodingConfig.register(fileListener);
        }

        // Runs when FileTypeSelectDialog fires. resetAndRefresh must come before refreshLogs
        // because it clears selectionMode, and refreshLogs returns early while that flag is set.
        homeCardRunnable = () -> {
            FeatureSettings settings = FeatureSettings.getInstance();
            setIconMap(settings.getIconMap());
            setFileTypeFilter(settings.getFileTypeFilter());
            setLoadMode(LOAD_MODE_ALL);
            resetAndRefresh();
            setNotifyFlag(true);
            refreshLogs(true);
        };

        FileTypeSelectDialog.addCallback(homeCardRunnable);

        // Same sequence as homeCardRunnable, but it reloads the hidden folders instead of the icon
        // map and type filter.
        taskRunnable = () -> {
            setHiddenFolders(new ArrayList<>(FeatureSettings.getInstance().getHiddenFolders()));
            setLoadMode(LOAD_MODE_APPEND);
            resetAndRefresh();
            setNotifyFlag(true);
            refreshLogs(true);
        };

        ApkSelectDialog.addCallback(taskRunnable);
    }

    /**
     * 刷新日志列表
     *
     * @param showHeader 为 true 时重新加载，否则只清理已删除的文件
     */
    public void refreshLogs(boolean showHeader) {
        // Only one refresh can be in progress. Both guards return without queuing, so a refresh
        // requested at that moment is dropped.
        if (loading) {
            return;
        }

        if (selectionMode) {
            return;
        }

        // The flags are set on the calling thread before the worker starts, so a second call
        // returns at once. Clearing appending makes uiHandler ignore a pending message 2, since
        // message 1 will push the same logItems.
        loading = true;
        appending = false;
        if (listener != null && showHeader) {
            listener.onLoadingChanged(notifyFlag);
        }
        // 在子线程中执行耗时操作，更新完成后通知主线程更新UI
        new Thread() {
            @Override
            public void run() {
                // The lock is on the class object, so loads of every LogListManager instance run
                // one at a time.
                synchronized (LogListManager.class) {
                    if (showHeader) {
                        // 重新加载日志列表
                        resetLogs();
                    } else {
                        // 验证文件存在性，删除无效条目
                        pruneMissingFiles();
                    }
                    Message message = new Message();
                    message.what = 1;
                    uiHandler.sendMessage(message);
                }
            }
        }.start();
    }

    /**
     * 取消选中并退出选择模式
     */
    public void resetAndRefresh() {
        // Only leaves selection mode; the runnables in initViews call refreshLogs after it.
        clearSelection();
        FileExplorerActivity activity = (FileExplorerActivity) context;
        activity.setSelectionMode(false);
    }

    /**
     * 加载更多
     */
    private void loadMore() {
        if (appending) {
            return;
        }
        appending = true;
        if (adapter != null) {
            adapter.setLoadingMore(true);
        }
        new Thread() {
            @Override
            public void run() {
                synchronized (LogListManager.class) {
                    // pageSize is set back to 200 because resetLogs may have set it to the
                    // previous entry count.
                    pageIndex++;
                    pageSize = 200;
                    loadLogs();
                    Message message = new Message();
                    message.what = 2;
                    uiHandler.sendMessage(message);
                }
            }
        }.start();
    }

    /**
     * Notifying while scrolling or during layout computation makes RecyclerView throw, so in those
     * states the update is skipped until the next call. For the home adapter, only the range from
     * lastItemIndex is marked changed while entries exist.
     */
    private void refreshAdapter() {
        RecyclerView.Adapter adapter1 = recyclerView == null ? null : recyclerView.getAdapter();
        if (adapter1 != null && recyclerView.getScrollState() == RecyclerView.SCROLL_STATE_IDLE && !recyclerView.isComputingLayout()) {
            try {
                if (adapter1 instanceof HomeAdapter) {
                    if (logItems.size() > 0) {
                        adapter1.notifyItemRangeChanged(HomeAdapter.lastItemIndex, adapter.getItemCount());
                    } else {
                        adapter1.notifyDataSetChanged();
                    }
                } else {
                    adapter.notifyDataSetChanged();
                }
            } catch (Exception e) {
                Logger.e("text", e.toString());
            }
        }
    }

    /**
     * 加载日志
     */
    private void loadLogs() {
        // Runs on a worker thread under the class lock. It appends to logItems and updates
        // newCount, reachedEnd, cursorTime and lastLogTime.
        newCount = 0;
        if (isHome) {
            // 未开启日志，不展示
            boolean toggleOn = AppSettings.getInstance().getBoolean("show_home_log", true);
            // On the home page, a missing storage permission or the "show_home_log" setting being
            // off empties the list without setting reachedEnd.
            if (!PermissionUtils.hasStoragePermissions(context) || !toggleOn) {
                logItems.clear();
                return;
            }
        }

        List<Pair<Long, List<LogEntry>>> groups;
        if (FexApplication.useFileIndex) {
            if (loadMode == LOAD_MODE_ALL || loadMode == LOAD_MODE_APPEND) {
                pageIndex = 0;
                newCount = 0;
                logItems.clear();
                // logItems was just cleared, so pageSize is always 200 on this path.
                pageSize = logItems.size() > 0 ? logItems.size() : 200;
                loadMode = LOAD_MODE_MANUAL;
            }

            // The index query covers the window from baseTime back to cursorTime, capped by
            // pageSize and filtered by type and hidden folders.
            groups = ScanIndex.getInstance().query(
                    iconMap,
                    fileTypeFilter,
                    baseTime,
                    cursorTime,
                    pageSize,
                    nameResolver,
                    hiddenFolders
            );
        } else {
            groups = EncodingConfig.queryLogs(
                    cursorTime,
                    nameResolver
            );
        }

        List<Pair<Long, List<LogEntry>>> netPairs = null;

        if (groups != null && !groups.isEmpty()) {
            // The totalSize of the oldest loaded entry becomes the lower bound for network
            // transfers, so only transfers inside this page's span between cursorTime and that
            // value are merged in.
            List<LogEntry> lastLogList = groups.get(groups.size() - 1).second;
            LogEntry logEntry = lastLogList.get(lastLogList.size() - 1);
            netPairs = collectGroups(cursorTime, logEntry.totalSize);
        }
        // 网络传输Log
        if (netPairs != null && netPairs.size() > 0) {
            // The binary search relies on groups being in pairTimeComparator order. It searches a
            // snapshot, so groups appended inside this loop are not matched again.
            Pair[] pairsArr = new Pair[groups.size()];
            groups.toArray(pairsArr);
            for (Pair<Long, List<LogEntry>> pair : netPairs) {
                int index = Arrays.binarySearch(pairsArr, pair, (Comparator) pairTimeComparator);
                // A new age key adds a whole group, which the sort below puts in place; a matching
                // key merges the entries into that group and re-sorts them newest first.
                if (index < 0) {
                    groups.add(pair);
                } else {
                    Pair<Long, List<LogEntry>> list = groups.get(index);
                    list.second.addAll(pair.second);
                    Collections.sort(groups.get(index).second, itemTimeComparator);
                }
            }
        }

        // Counts entries rather than files; zero means the query returned nothing, which ends
        // paging.
        int itemCount = 0;
        boolean reachPageLimit = false;
        if (groups != null) {
            Collections.sort(groups, pairTimeComparator);
            for (Pair<Long, List<LogEntry>> group : groups) {
                LogEntry item = null;
                itemCount += group.second.size();
                String displayName;
                // group.first is an age in ms. For example, 150000 gives 2 minutes and "min ago",
                // 30000 gives the "not long ago" text, and 7200000 gives 2 hours; a day or more
                // becomes a MM-dd date of now minus the age.
                if (group.first < 1000 * 60 * 60) {
                    // 一小时之内
                    int minutes = (int) Math.floor(group.first * 1.0f / (float) (1000 * 60));
                    if (minutes >= 1) {
                        displayName = context.getResources().getQuantityString(R.plurals.log_min_ago, minutes, minutes);
                    } else {
                        displayName = context.getResources().getString(R.string.log_not_long_ago);
                    }
                } else if (group.first < 1000 * 60 * 60 * 24) {
                    // 一天之内
                    int hours = (int) Math.floor(group.first * 1.0f / (float) (1000 * 60 * 60));
                    displayName = context.getResources().getQuantityString(R.plurals.log_hour_ago, hours, hours);
                } else {
                    //超过一天
                    displayName = TimeUtils.formatTime("MM-dd", System.currentTimeMillis() - group.first);
                }

                for (int i = 0; i < group.second.size(); i++) {
                    item = group.second.get(i);

                    // Only a group's first entry can become a head. If its label was already
                    // shown, the group continues a previous page, so the last shown entry loses
                    // expanded; otherwise the entry is marked selected as the head.
                    if (i == 0) {
                        if (shownDates.contains(displayName)) {
                            // 同一时间段已显示过，取消上一项的展开标记
                            if (logItems.size() > 0) {
                                logItems.get(logItems.size() - 1).expanded = false;
                            }
                        } else {
                            item.selected = true;
                            shownDates.add(displayName);
                        }
                    }

                    // 设置显示时间
                    item.name = displayName;

                    // 设置选择监听
                    item.itemListener = selectionListener;
                    item.groupListener = expandListener;
                    // Pinning is reset on every load and set again only off the home page for
                    // entries newer than lastLogTime.
                    item.pinned = false;

                    if (!isHome) {
                        if (item.items != null && item.items.size() > 0) {
                            long modified = item.items.get(0).lastModified();
                            if (modified > lastLogTime) {
                                // 新增日志
                                item.pinned = true;
                                // With no saved time (-1), every entry is newer, so whole entry
                                // counts are added; otherwise only files modified after
                                // lastLogTime are counted.
                                if (lastLogTime == -1) {
                                    newCount += item.count;
                                } else {
                                    for (FileObject fileInfo : item.items) {
                                        // 计算新增量
                                        if (fileInfo.lastModified() > lastLogTime) {
                                            newCount++;
                                        }
                                    }
                                }
                            }
                        }
                    }

                    if (item.items != null) {
                        loadedFiles.addAll(item.items);
                    }
                }
                // The group's last entry is marked expanded; for a home page group cut short, this
                // entry may not be among the ones displayed.
                if (item != null) {
                    item.expanded = true;
                }

                // 首页固定最近加载5个文件
                if (isHome) {
                    // 计算已有条目个数
                    int oldItemCount = 0;
                    for (LogEntry oldItem : logItems) {
                        oldItemCount += oldItem.items.size();
                    }

                    // 首页固定最近加载数个文件
                    int displayCount = 5 - oldItemCount;

                    if (displayCount > 0) {
                        // 计算要分割的分组位置
                        int index = 0;
                        int count = 0;
                        for (LogEntry subItem : group.second) {
                            index++;
                            count += subItem.items.size();
                            // If the group never reaches displayCount, index ends at the group
                            // size, all its entries are added, and the next group is tried.
                            if (count >= displayCount) {
                                // 每次加载控制加载数量
                                reachPageLimit = true;
                                break;
                            }
                        }
                        // 把分组中前面的日志文件显示到页面
                        logItems.addAll(group.second.subList(0, index));
                    } else {
                        reachPageLimit = true;
                        break;
                    }
                } else {
                    logItems.addAll(group.second);
                }
            }
        }

        // 没有数据或已达上限时不再加载更多
        if (itemCount == 0 || reachPageLimit) {
            reachedEnd = true;
            if (adapter != null) {
                adapter.setLoadingMore(false);
            }
        }

        if (logItems.size() > 0) {
            // The first entry is always made visible and, on the home page, locked.
            logItems.get(0).visible = true;
            logItems.get(0).locked = isHome;
            List<LogEntry> localLogList = logItems;
            // The next page will query older than this entry's totalSize.
            cursorTime = localLogList.get(localLogList.size() - 1).totalSize;

            // 非首页时保存最新的日志时间
            if (!isHome) {
                if (logItems.get(0).items != null && logItems.get(0).items.size() > 0) {
                    // The newest file's time is saved and read back by the next resetTimeWindow,
                    // so files count as new only until the following full reload.
                    lastLogTime = logItems.get(0).items.get(0).lastModified();
                }
                // 存入配置文件
                FeatureSettings.getInstance().putLong("last_log_time", lastLogTime);
            }

        }
    }

    /**
     * 重置日志
     */
    private void resetLogs() {
        // 第一次加载的基础时间
        resetTimeWindow();

        pageIndex = 0;
        // The previous entry count is read before the clear, so a reload asks for as many entries
        // as were shown, or 200 when none were; for example, 350 shown gives a pageSize of 350.
        pageSize = logItems.size() > 0 ? logItems.size() : 200;

        logItems.clear();
        loadedFiles.clear();
        shownDates.clear();
        reachedEnd = false;
        loadLogs();
    }

    /**
     * 重置时间窗口
     *
     * @return 初始时间戳
     */
    private long resetTimeWindow() {
        // 刷新开始时间
        long timeNow = new Date().getTime();
        baseTime = timeNow;
        cursorTime = baseTime;

        // 获取上一次刷新的时间
        lastLogTime = FeatureSettings.getInstance().getLong("last_log_time", -1L);
        return timeNow;
    }

    /**
     * Orders groups by ascending age, so the newest group comes first.
     */
    private Comparator<Pair<Long, List<LogEntry>>> pairTimeComparator = new Comparator<Pair<Long, List<LogEntry>>>() {
        @Override
        public int compare(Pair<Long, List<LogEntry>> lhs1, Pair<Long, List<LogEntry>> rhs1) {
            long lhs = lhs1.first;
            long rhs = rhs1.first;
            long d = rhs - lhs;
            if (d == 0) {
                return 0;
            } else if (d < 0) {
                return 1;
            }
            return -1;
        }
    };

    /**
     * Orders NetTransferFiles by transferTime, newest first.
     */
    private Comparator<FileObject> fileTimeComparator = new Comparator<FileObject>() {
        @Override
        public int compare(FileObject fileInfo1, FileObject fileInfo2) {
            long l = ((NetTransferFile) fileInfo2).transferTime;
            long r = ((NetTransferFile) fileInfo1).transferTime;
            long ld = l - r;
            if (ld == 0) {
                return 0;
            } else if (ld < 0) {
                return -1;
            }
            return 1;
        }
    };

    /**
     * Orders entries by totalSize descending, newest first.
     */
    private Comparator<LogEntry> itemTimeComparator = new Comparator<LogEntry>() {
        @Override
        public int compare(LogEntry lhs, LogEntry rhs) {
            long l = rhs.totalSize;
            long r = lhs.totalSize;
            long ld = l - r;
            if (ld == 0) {
                return 0;
            } else if (ld < 0) {
                return -1;
            }
            return 1;
        }
    };

    /**
     * Message 1 finishes a refresh and message 2 an append. Each is applied only while its flag is
     * still set, so a result that a newer refresh superseded is dropped.
     */
    private Handler uiHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    if (loading) {
                        loading = false;
                        if (listener != null) {
                            listener.onCountUpdated(logItems.size(), newCount);
                        }
                        // The adapter is given the live list, which the worker threads keep
                        // changing.
                        adapter.setItems(logItems);
                        if (logItems.size() > 0) {
                            // The header shows only when entries exist; an empty list gets the
                            // empty view instead.
                            adapter.setHeader(headerText, headerVisible);
                        } else {
                            adapter.clearHeader();
                            adapter.showEmptyView();
                        }
                        refreshAdapter();
                    }
                    break;
                case 2:
                    if (appending) {
                        appending = false;
                        adapter.setItems(logItems);
                        refreshAdapter();
                    }
                    break;
            }
        }
    };

    /**
     * Fixed folder names map to localized labels. Any other name is treated as a package name and
     * replaced by its app label, and stays unchanged if the lookup fails.
     */
    private ScanIndex.NameResolver nameResolver = new ScanIndex.NameResolver() {
        @Override
        public String resolveName(String name) {
            if ("DCIM".equals(name)) {
                return context.getResources().getString(R.string.camera);
            } else if ("Screenshots".equals(name)) {
                return context.getResources().getString(R.string.screenshots);
            } else if ("Download".equals(name)) {
                return context.getResources().getString(R.string.download);
            } else if ("Backups".equals(name)) {
                return context.getResources().getString(R.string.backups);
            } else if ("SDCards".equals(name)) {
                return context.getResources().getString(R.string.sdcard);
            }
            // 获取app名字
            try {
                ApplicationInfo appInfo;
                appInfo = context.getPackageManager().getPackageInfo(name, 0).applicationInfo;
                name = appInfo.loadLabel(context.getPackageManager()).toString();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return name;
        }
    };

    /**
     * The first checked file switches both this manager and the activity into selection mode.
     * Unchecking the last file clears only the local flag.
     */
    private LogEntry.ItemChangeListener selectionListener = new LogEntry.ItemChangeListener() {
        @Override
        public void onItemCheckedChanged(LogFileEntry entry, boolean selected) {
            if (selected) {
                selectedFiles.add(entry);
            } else {
                selectedFiles.remove(entry);
            }
            FileExplorerActivity activity = (FileExplorerActivity) context;
            if (selectedFiles.size() > 0) {
                if (!selectionMode) {
                    selectionMode = true;
                }
                if (!activity.selectionMode) {
                    activity.setSelectionMode(true);
                }
            } else {
                selectionMode = false;
            }
        }
    };

    /**
     * Expanding a pinned entry unpins it and redraws, so the "new" mark shows until the user first
     * opens it.
     */
    private final LogEntry.GroupChangeListener expandListener = (groupEntry, expanded) -> {
        if (expanded) {
            if (groupEntry.pinned) {
                groupEntry.pinned = false;
                refreshAdapter();
            }
        }
    };

    /**
     * 取消选中
     */
    public void clearSelection() {
        selectionMode = false;
        // The cast holds because selectedFiles is filled only by selectionListener, which receives
        // LogFileEntry instances.
        for (FileObject fileInfo : selectedFiles) {
            ((LogFileEntry) fileInfo).checked = false;
        }
        selectedFiles.clear();
        refreshAdapter();
    }

    public RecyclerView.Adapter getAdapter() {
        return adapter;
    }

    /**
     * Returns the live list, which clearSelection and the selection listener change in place.
     */
    public List<FileObject> getSelectedFiles() {
        return selectedFiles;
    }

    public List<FileObject> getLoadedFiles() {
        return loadedFiles;
    }

    /**
     * Re-enters selection mode in the activity when the activity left it while files here are
     * still selected.
     */
    public void ensureSelectionMode() {
        FileExplorerActivity fileExplorerActivity = (FileExplorerActivity) context;
        if (selectionMode && !fileExplorerActivity.selectionMode) {
            fileExplorerActivity.setSelectionMode(true);
        }
    }

    /**
     * Runs on a worker thread. An entry left with no files is removed, and its head, visible or
     * expanded role is handed to a neighbour.
     */
    private void pruneMissingFiles() {
        List<LogEntry> items = logItems;
        for (LogEntry logEntry : items) {
            for (FileObject fileInfo : logEntry.items) {
                if (fileInfo instanceof LogFileEntry) {
                    BaseFileObject logFile = (LogFileEntry) fileInfo;
                    File file = new File(logFile.getDisplayPath());
                    if (!file.exists()) {
                        logEntry.items.remove(logFile);
                    }
                }
            }
            List<FileObject> fileList = logEntry.items;
            if (fileList == null || fileList.size() <= 0) {
                int index = logItems.indexOf(logEntry);
                // A removed head passes the head mark to the next entry; if it was the first
                // entry, the next one also becomes visible and, on the home page, locked.
                if (logEntry.selected) {
                    if (index < logItems.size() - 1) {
                        LogEntry next = logItems.get(index + 1);
                        if (!next.selected) {
                            next.selected = true;
                        }
                        if (index == 0) {
                            next.visible = true;
                            next.locked = isHome;
                        }
                    }
                } else {
                    // If the removed entry was the last one of its group (the next entry is a
                    // head), the previous entry becomes the group's last and is expanded.
                    if (index != 0 && index < logItems.size() - 1) {
                        LogEntry next = logItems.get(index + 1);
                        if (next.selected) {
                            logItems.get(index - 1).expanded = true;
                        }
                    }
                }
                logItems.remove(logEntry);
            }

        }
    }

    /**
     * Removes the dialog callbacks and the index and EncodingConfig listeners registered in
     * initViews.
     */
    public void release() {
        adapter.release();
        if (homeCardRunnable != null) {
            FileTypeSelectDialog.removeCallback(homeCardRunnable);
        }
        if (taskRunnable != null) {
            ApkSelectDialog.removeCallback(taskRunnable);
        }
        ScanIndex.getInstance().removeFinishListener(finishListener);
        EncodingConfig.unregister(fileListener);
    }


    public void setHiddenFolders(List<String> hiddenFolders) {
        this.hiddenFolders = hiddenFolders;
    }

    public void setCardChangeListener(CmsCardChangeListener listener) {
        adapter.setCardChangeListener(listener);
    }

    public void setHeader(String headerText, boolean headerVisible) {
        this.headerText = headerText;
        this.headerVisible = headerVisible;
    }

    public void setListener(LogListener listener) {
        this.listener = listener;
    }

    public void setNotifyFlag(boolean notifyFlag) {
        this.notifyFlag = notifyFlag;
    }

    public void setLoadMode(int loadMode) {
        this.loadMode = loadMode;
    }

    /**
     * 文件类型过滤
     */
    public void setFileTypeFilter(List<LogChooseFileTypeItem> fileTypeFilter) {
        this.fileTypeFilter = fileTypeFilter;
    }

    public void setIconMap(Map<Integer, Integer> iconMap) {
        this.iconMap = iconMap;
    }

    private List<Pair<Long, List<LogEntry>>> collectGroups(long timeBaseVal, long cursorTimeVal) {
        List<Pair<Long, List<LogEntry>>> netGroups = new ArrayList<>();

        List<Pair<Long, List<LogEntry>>> groupList = buildGroups(timeBaseVal, cursorTimeVal, 51);
        netGroups.addAll(groupList);

        // 排序
        Collections.sort(netGroups, pairTimeComparator);
        return netGroups;
    }

    /**
     * Keeps transfers whose time lies between endTime and startTime inclusive, skipping times of 0
     * and -1. Because the list is sorted newest first, files in the same bucket arrive next to
     * each other.
     */
    private List<Pair<Long, List<LogEntry>>> buildGroups(long startTime, long endTime, int typeCode) {
        List<Pair<Long, List<LogEntry>>> timeGroupList = new ArrayList<>();
        // 添加网络传输文件
        String path = "net://";
        if (typeCode == 51) {
            path = "net://";
        } else if (typeCode == 52) {
            path = "ftp://";
        }
        List<FileObject> tempList = NetTransferHistory.getFiles(context, path);
        Collections.sort(tempList, fileTimeComparator);

        long startGroupTime = -1;


        for (FileObject file : tempList) {
            if (file instanceof NetTransferFile) {
                NetTransferFile fileInfo = (NetTransferFile) file;
                long itemEndTime = fileInfo.transferTime;
                if (itemEndTime == 0 || itemEndTime == -1) {
                    continue;
                }

                if (itemEndTime > startTime) {
                    continue;
                }

                if (itemEndTime < endTime) {
                    continue;
                }

                // The age is rounded up to the next whole bucket: a minute under 1 hour, an hour
                // under 1 day, otherwise a day. For example, an age of 90 s becomes 120000 ms. The
                // age is measured from baseTime, like the index groups.
                long timeDuration = baseTime - itemEndTime;
                // Defaults to a day; an age of exactly one hour uses minutes, giving a key of
                // 3600000 that loadLogs labels "1 hour".
                long intev = 1000 * 60 * 60 * 24;
                if (timeDuration <= 1000 * 60 * 60) {
                    intev = 1000 * 60;
                } else if (timeDuration <= 1000 * 60 * 60 * 24) {
                    intev = 1000 * 60 * 60;
                }

                long remain = timeDuration % intev;
                long duration = timeDuration / intev;
                if (remain != 0) {
                    duration += 1;
                }
                long groupStartTime = intev * duration;

                // Each network group holds a single entry. Later files in the same bucket join
                // that entry, and its totalSize stays the newest file's time.
                if (startGroupTime == groupStartTime && timeGroupList.size() > 0) {
                    LogEntry item = timeGroupList.get(timeGroupList.size() - 1).second.get(
                            timeGroupList.get(timeGroupList.size() - 1).second.size() - 1);
                    item.items.add(fileInfo);
                    item.count = item.items.size();
                    continue;
                }

                List<LogEntry> timeGroup = new ArrayList<>();

                LogEntry item = createGroupItem(fileInfo, typeCode);
                if (item != null) {
                    timeGroup.add(item);
                    timeGroupList.add(new Pair<>(groupStartTime, timeGroup));
                    startGroupTime = groupStartTime;
                }
            }
        }
        return timeGroupList;
    }

    /**
     * Returns null for anything that is not a NetTransferFile. totalSize holds the transfer time
     * so loadLogs can use it as a cursor, and any type code other than 52 is treated as 51.
     */
    protected LogEntry createGroupItem(FileObject fileInfo, int typeCode) {
        if (!(fileInfo instanceof NetTransferFile)) {
            return null;
        }
        LogEntry item;
        NetTransferFile info = (NetTransferFile) fileInfo;
        item = new LogEntry();
        item.totalSize = info.transferTime;
        item.items.add(fileInfo);
        item.count = item.items.size();
        if (typeCode == 51) {
            item.parentPath = "net://";
            item.mimeType = context.getResources().getString(R.string.path_network);
            item.typeCode = typeCode;
        } else if (typeCode == 52) {
            item.parentPath = "ftp://";
            item.mimeType = context.getResources().getString(R.string.text_ftp);
            item.typeCode = typeCode;
        } else {
            item.parentPath = "net://";
            item.mimeType = context.getResources().getString(R.string.path_network);
            item.typeCode = 51;
        }
        return item;
    }
}
