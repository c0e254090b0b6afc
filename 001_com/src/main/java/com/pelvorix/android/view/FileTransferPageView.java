package com.pelvorix.android.view;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.wifi.WifiConfiguration;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.SparseBooleanArray;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.pelvorix.android.pop.R;
import com.pelvorix.android.pop.app.analysis.adapters.ExpandableAdapter;
import com.pelvorix.android.pop.app.filetransfer.ApkShareActivity;
import com.pelvorix.android.pop.app.filetransfer.FileTransferReceiveActivity;
import com.pelvorix.android.pop.app.filetransfer.TransferFileSelectActivity;
import com.pelvorix.android.pop.app.filetransfer.adapter.FileTransferAdapter;
import com.pelvorix.android.pop.app.filetransfer.adapter.FileTransferClassifyAdapter;
import com.pelvorix.android.pop.app.filetransfer.adapter.FileTransferHistoryAdapter;
import com.pelvorix.android.pop.app.filetransfer.utils.FileTransferManager;
import com.pelvorix.android.pop.app.filetransfer.utils.BreadcrumbHelper;
import com.pelvorix.android.pop.app.log.WrapContentLinearLayoutManager;
import com.pelvorix.android.pop.app.premium.newui.DebouncedClickListener;
import com.pelvorix.android.pop.esclasses.ESHorizontalScrollView;
import com.pelvorix.android.pop.AppSettings;
import com.pelvorix.android.pop.view.FileExplorerActivity;
import com.pelvorix.android.ui.addressbar.AdvancedAddressBar;
import com.pelvorix.android.ui.addressbar.AddressBarStyle;
import com.pelvorix.android.ui.theme.ThemeManager;
import com.pelvorix.android.ui.topclassify.ClassifyPathItem;
import com.pelvorix.android.ui.view.ToastUtils;
import com.pelvorix.android.util.HotspotManager;
import com.pelvorix.android.util.PathUtils;
import com.pelvorix.android.util.TypedMap;
import com.pelvorix.android.util.ViewUtils;
import com.pelvorix.android.pop.utils.ScreenUtils;
import com.pelvorix.fs.FileSystemException;
import com.pelvorix.fs.FileObject;
import com.pelvorix.fs.NamedFile;

import app.core.Analytics;
import app.core.ThreadHelper;
import app.core.FileBrowserHost;
import app.core.LocalFileState;
import app.core.FileTransferInfo;
import app.core.ResourceCleaner;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/*
 * 文件推送的自定义view
 */
public class FileTransferPageView extends FileGridViewWrapper {
    /**
     * Outer list on the root page. Its adapter is fileTransferAdapter, which wraps historyAdapter,
     * and the scroll listener casts its layout manager to LinearLayoutManager.
     */
    private RecyclerView mainRecyclerView;
    private View classifyPanel;
    private View historyPanel;
    private RecyclerView classifyRecyclerView;
    private GridLayoutManager gridLayoutManager;
    private AdvancedAddressBar addressBar;
    private LinearLayout loadingView;
    private FileTransferHistoryAdapter historyAdapter;
    private FileTransferClassifyAdapter classifyAdapter;
    private FileTransferAdapter fileTransferAdapter;
    /**
     * Kept in step with selectedItems by selectionListener: each check adds to both lists and each
     * uncheck removes from both. The history path can then remove rows by ChildItem while callers
     * get FileObjects.
     */
    private List<FileObject> selectedFiles;

    private List<ExpandableAdapter.ChildItem> selectedItems;
    private FileListView.SelectionListener selectionListener;
    /**
     * Written by the loader thread of loadClassifiedFiles just before it posts message 3.
     * setSelectionMode(false) resets the reverse flag on each entry.
     */
    private List<LocalFileState> classifiedFiles;
    /**
     * Group-to-files map from loadHistoryGroups, in the order of getGroupedRecords. TransferGroup
     * does not override equals or hashCode, so keys match by identity.
     */
    private Map<TransferGroup, List<LocalFileState>> historyGroups;
    private Handler handler;
    /**
     * Static, so the value is shared by every instance. It is set true on the first check and
     * false only in initViews or setSelectionMode(false).
     */
    public static boolean isSelectionMode;
    private LinearLayout emptyView;
    private LinearLayout scrollTopButton;
    private Button sendButton;
    private Button receiveButton;
    private TextView noEsTextView;
    /**
     * Type of the open classify page, taken from ClassifyPathItem. It picks the grid span, the
     * empty image, and whether transfer changes reload classify data. It is not reset when
     * returning to the root.
     */
    private int classifyType;
    /**
     * Hotspot settings saved by the send button before it stops the hotspot. clearSavedHotspot
     * turns the hotspot back on with them.
     */
    public static WifiConfiguration savedHotspotConfig;
    /**
     * Set from outside this class; onResume consumes it once.
     */
    public boolean pendingScrollToTop;
    private View emptyContainer;
    private FileObject defaultFile;

    public FileTransferPageView(Activity r, FileBrowserHost h, Callbacks callbacks) {
        super(r, h, callbacks);
    }


    /**
     * Restores a hotspot stopped by the send button and then clears the saved config. A second
     * call does nothing until the button saves a config again.
     */
    public static void clearSavedHotspot() {
        if (savedHotspotConfig != null) {
            HotspotManager.setHotspotEnabled(savedHotspotConfig, true);
            savedHotspotConfig = null;
        }
    }

    /**
     * Picks the column count of the classify grid from mode, which callers pass as classifyType.
     * Values other than 1 to 5 leave the current span unchanged.
     */
    private void updateGridSpanCount(int mode) {
        // 根据当前的ViewMode来设置recyclerview的子树目
        DisplayMetrics dm = activity.getResources().getDisplayMetrics();
        boolean isTablet = ScreenUtils.isTablet(activity);
        boolean isPortrait = activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
        switch (mode) {
            case 1:
            case 5:
                if (!isTablet) {
                    int spanCount = 5;
                    // The width in inches scaled to millimetres: 1080 px at 480 dpi gives 57.15.
                    float screenInches = (float) dm.widthPixels / dm.densityDpi * 25.4f;
                    // Landscape phones round the millimetre width over 13. For example, 2340 px at
                    // 480 dpi gives 123.8 mm, so (int)(9.52 + 0.5) = 10 columns. That is reduced
                    // by one for the default theme (9) or by two otherwise (8).
                    if (!isPortrait) {
                        spanCount = (int) (screenInches / 13 + 0.5f);
                        if (!ThemeManager.getInstance().isDefaultTheme()) {
                            spanCount -= 2;
                        } else {
                            spanCount -= 1;
                        }
                    } else {
                        // Portrait phones: the 57.15 example falls between 50 and 60 and gets 4
                        // columns. Below 50 gives 3, and above 60 keeps 5.
                        if (screenInches < 50) {
                            spanCount = 3;
                        } else if (screenInches > 60) {
                            // 保持默认的5列
                        } else {
                            spanCount = 4;
                        }


                    }
                    gridLayoutManager.setSpanCount(spanCount);

                } else {
                    gridLayoutManager.setSpanCount(4);
                }
                break;
            case 2:
                // Mode 2 also passes the item width to classifyAdapter. It uses the short screen
                // side for tablets and portrait, and the long side in phone landscape.
                int spanCount = 4;
                int[] size = ScreenUtils.getScreenSize(activity);
                int minWidth = Math.min(size[0], size[1]);
                int maxWidth = Math.max(size[0], size[1]);
                int itemWidth;

                if (!isPortrait && !isTablet) {
                    // Scales 4 columns by the aspect ratio. A 2340 x 1080 screen gives (int)(2.17
                    // * 4) = 8 columns of 292 px, while portrait keeps 4 columns of 1080 / 4 = 270
                    // px.
                    spanCount = (int) ((double) maxWidth / minWidth * 4);
                    itemWidth = maxWidth / spanCount;
                } else {
                    spanCount = 4;
                    itemWidth = minWidth / spanCount;
                }

                if (classifyAdapter != null) {
                    classifyAdapter.setContainerWidth(itemWidth);
                }
                gridLayoutManager.setSpanCount(spanCount);
                break;
            case 3:
            case 4:
                // Modes 3 and 4 use a single-column list.
                gridLayoutManager.setSpanCount(1);
                break;
        }
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.file_transfer_page_view;
    }

    @Override
    public String getHomePath() {
        return "filesend://";
    }

    /**
     * Hides file_trans_pannel and shows file_trans_history; loadContent calls it for classify
     * paths.
     */
    private void showClassifyPanel() {
        classifyPanel.setVisibility(View.GONE);
        historyPanel.setVisibility(View.VISIBLE);
    }

    private void showHistoryPanel() {
        classifyPanel.setVisibility(View.VISIBLE);
        historyPanel.setVisibility(View.GONE);
    }

    /**
     * Does nothing; both lists of this page are set up in initViews.
     */
    protected void initGridView() {
    }

    /**
     * Ignores the listener, so touch listeners passed to this page are not attached to any view.
     */
    public void setOnTouchListener(View.OnTouchListener listener) {
    }

    /**
     * Maps each type from 1 to 5 to its last stored transfer time, or three days back, and asks
     * FileTransferManager for per-type counts. It runs on the history loader thread, and the
     * result travels as message 2's obj to updateCategoryCounts.
     */
    private Map<Integer, Integer> loadHistoryCounts() {
        Map<Integer, Long> timeMap = new HashMap<>();
        timeMap.put(1, getLastTimestamp(1));
        timeMap.put(2, getLastTimestamp(2));
        timeMap.put(3, getLastTimestamp(3));
        timeMap.put(4, getLastTimestamp(4));
        timeMap.put(5, getLastTimestamp(5));
        return FileTransferManager.getInstance().countRecentByType(timeMap);
    }

    /**
     * Reads one type's records off the main thread, keeps only paths that still exist on disk, and
     * hands the list to the handler. Each state gets selectionListener so its checkbox reports
     * back to this page.
     */
    private void loadClassifiedFiles(final int type) {
        new Thread() {
            @Override
            public void run() {
                List<FileTransferInfo> list = FileTransferManager.getInstance().getRecordsByType(type);
                List<LocalFileState> fileInfos = new ArrayList<>();
                for (FileTransferInfo info : list) {
                    File file = new File(info.filePath);
                    if (!file.exists()) {
                        continue;
                    }
                    LocalFileState state = new LocalFileState(file);
                    // Directories are flagged hidden, and their entry count comes from listFiles.
                    // For unreadable folders listFiles returns null, and count then stays as
                    // constructed.
                    if (file.isDirectory()) {
                        state.hidden = true;
                        if (file.listFiles() != null) {
                            state.count = file.listFiles().length;
                        }
                    }
                    state.label = info.displayName;
                    // Copies the record's display name, transfer time and flag onto the state for
                    // the adapter.
                    state.offset = info.transferTime;
                    state.mode = info.transferFlag;
                    state.sortOption = selectionListener;
                    fileInfos.add(state);
                }
                Message message = new Message();
                message.what = 3;
                // The field is assigned before the message is sent, so the handler's case 3 reads
                // this list.
                classifiedFiles = fileInfos;
                handler.sendMessage(message);
            }
        }.start();
    }

    /**
     * Builds the grouped history off the main thread, then posts message 2 with the per-type
     * counts attached. Unlike loadClassifiedFiles, it keeps records whose files no longer exist.
     */
    private void loadHistoryGroups() {
        // 加载历史数据
        new Thread() {
            @Override
            public void run() {
                // LinkedHashMap keeps the group order returned by getGroupedRecords.
                Map<TransferGroup, List<LocalFileState>> states = new LinkedHashMap<>();
                Map<String, List<FileTransferInfo>> infoMap = FileTransferManager.getInstance().getGroupedRecords();
                if (infoMap != null) {
                    int position = 0;
                    for (String key : infoMap.keySet()) {
                        List<FileTransferInfo> infos = infoMap.get(key);
                        TransferGroup group = new TransferGroup();
                        // The group count is the raw record count, taken before null records are
                        // skipped below.
                        group.count = infos != null ? infos.size() : 0;
                        // Keys without an underscore are dropped. The group name is the text
                        // before the first underscore, so a key like "abc_12" is shown as "abc".
                        int split = key.indexOf("_");
                        if (split == -1 || split >= key.length()) {
                            continue;
                        }
                        group.groupName = key.substring(0, split);
                        List<LocalFileState> fileStates = new ArrayList<>();
                        if (infos != null) {
                            for (FileTransferInfo info : infos) {
                                // Null records, and records without a path, are skipped here but
                                // still counted in group.count.
                                if (info == null || info.filePath == null) {
                                    continue;
                                }
                                File file = new File(info.filePath);
                                LocalFileState state = new LocalFileState(file);
                                if (file.isDirectory()) {
                                    state.hidden = true;
                                    if (file.listFiles() != null) {
                                        state.count = file.listFiles().length;
                                    }
                                }
                                state.label = info.displayName;
                                state.offset = info.transferTime;
                                state.mode = info.transferFlag;
                                state.sortOption = selectionListener;
                                fileStates.add(state);
                            }
                        }
                        states.put(group, fileStates);
                        position++;
                    }
                }
                // Counts are computed on this thread too, so both results reach the UI in one
                // message.
                Map<Integer, Integer> countMap = loadHistoryCounts();
                historyGroups = states;
                Message message = new Message();
                message.what = 2;
                message.obj = countMap;
                handler.sendMessage(message);
            }
        }.start();
    }

    private long getLastTimestamp(int type) {
        long last = AppSettings.getInstance().getLastTransferTime(type);
        // -1 means no time is stored for the type. The fallback is 259200000 ms (3 × 24 × 3600 ×
        // 1000) before now.
        if (last == -1) {
            // 默认取三天前
            last = new Date().getTime() - 259200000;
        }
        return last;
    }

    private boolean isSendPath() {
        return currentPath != null && !PathUtils.isFileSendRoot(currentPath);
    }


    /**
     * Drops the selected entries from the visible lists: from classifyAdapter on a classify page,
     * or from historyAdapter at the root. It reads selectedFiles and selectedItems, so it must run
     * before setSelectionMode(false) clears them.
     */
    public void updateSelectionUi() {
        if (isSendPath()) {
            if (selectedFiles != null) {
                for (FileObject fileInfo : selectedFiles) {
                    classifyAdapter.removeItem(fileInfo);
                }
            }
        } else {
            if (selectedItems != null) {
                ExpandableAdapter.GroupItem lastGroup = null;
                int lastGroupCount = 0;
                for (ExpandableAdapter.ChildItem item : selectedItems) {
                    historyAdapter.removeChildItem(item);

                    // The group row is looked up by its flat position after the child is removed.
                    // Its TransferGroup count is then lowered by one so the header shows the
                    // remaining files.
                    Object tag = historyAdapter.getItem(item.parentGroup.flatPosition);
                    if (tag != null) {
                        if (tag instanceof TransferGroup) {//自动选择后,对应组件需要减一,以显示文件计数
                            TransferGroup group = (TransferGroup) tag;
                            group.count--;
                        }
                    }
                    // When every selected item is in one group, lastGroupCount reaches the list
                    // size only at the last item, so that row is notified once. An item whose
                    // group differs from lastGroup is notified at once and becomes lastGroup.
                    if (lastGroup == null) {
                        lastGroup = item.parentGroup;
                    }
                    if (lastGroup == item.parentGroup) {
                        lastGroupCount++;
                        if (lastGroupCount != selectedItems.size()) {
                            continue;
                        }
                    }
                    historyAdapter.notifyItemChanged(item.parentGroup.flatPosition);
                    lastGroup = item.parentGroup;
                }

            }

        }
    }

    @Override
    protected void initViews() {
        // Applies the loader results on the handler's thread. Message 2 delivers historyGroups
        // with counts in obj, message 3 delivers classifiedFiles, and other codes are ignored.
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {
                    case 2:
                        if (historyGroups != null) {
                            // An empty map only hides the scroll-top button; the empty view is
                            // shown by loadContent when there is no history.
                            if (historyGroups.isEmpty()) {
                                scrollTopButton.setVisibility(View.GONE);
                            } else {
                                emptyView.setVisibility(View.GONE);
                                mainRecyclerView.setVisibility(View.VISIBLE);
                            }
                            if (msg.obj != null) {
                                Map<Integer, Integer> counts = (Map<Integer, Integer>) msg.obj;
                                fileTransferAdapter.updateCategoryCounts(counts);
                            }
                            // Only group 0 is marked expanded, so the first history group opens
                            // and the rest start collapsed.
                            SparseBooleanArray array = new SparseBooleanArray(historyGroups.size());
                            array.put(0, true);
                            historyAdapter.setDataWithExpansion(historyGroups, array);
                            fileTransferAdapter.notifyDataSetChanged();
                        }
                        // The progress view is hidden even when historyGroups is still null.
                        loadingView.setVisibility(View.GONE);
                        break;
                    case 3:
                        if (classifiedFiles != null && classifyAdapter != null) {
                            classifyAdapter.setItems(classifiedFiles);
                        }
                        break;
                    default:
                        break;
                }
            }
        };
        selectedFiles = new ArrayList<>();
        selectedItems = new ArrayList<>();
        isSelectionMode = false;
        // Attached to every LocalFileState the loaders build; rows call it on each check change.
        selectionListener = new FileListView.SelectionListener() {
            @Override
            public void onSelectionChanged(FileObject fileInfo, boolean checked, ExpandableAdapter.ChildItem item) {
                if (checked) {
                    selectedFiles.add(fileInfo);
                    selectedItems.add(item);
                } else {
                    selectedFiles.remove(fileInfo);
                    selectedItems.remove(item);
                }
                // The first checked file switches the activity into selection mode. Unchecking the
                // last file does not leave it; that happens through setSelectionMode(false).
                if (selectedFiles.size() > 0) {
                    if (!isSelectionMode) {
                        isSelectionMode = true;
                        ((FileExplorerActivity) activity).setSelectionMode(true);
                    }
                }
                // The menu is rebuilt after every change so its items reflect the current
                // selection.
                activity.invalidateOptionsMenu();
            }
        };
        // Any transfer change reloads the history and, while a classify page is open, its list
        // too. getParentFile nulls classifyAdapter, so a stale classifyType at the root does not
        // trigger a classify reload.
        FileTransferManager.getInstance().setListener(new FileTransferManager.TransferListener() {
            @Override
            public void onTransferChanged() {
                ThreadHelper.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        loadHistoryGroups();
                        if (classifyType != 0) {
                            if (classifyAdapter != null) {
                                loadClassifiedFiles(classifyType);
                            }
                        }
                    }
                });
            }
        });
        loadingView = (LinearLayout) findViewById(R.id.wait_progress_layout);
        scrollTopButton = (LinearLayout) findViewById(R.id.scroll_top_btn);
        scrollTopButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mainRecyclerView.scrollToPosition(0);
            }
        });
        emptyView = (LinearLayout) findViewById(R.id.file_transfer_empty_view);
        mainRecyclerView = (RecyclerView) findViewById(R.id.main_recyclerview);
        fileTransferAdapter = new FileTransferAdapter(context);
        historyAdapter = new FileTransferHistoryAdapter(context, null);
        // The list shows fileTransferAdapter, which wraps historyAdapter, so history changes are
        // refreshed through fileTransferAdapter.
        fileTransferAdapter.setWrappedAdapter(historyAdapter);
        mainRecyclerView.setLayoutManager(new WrapContentLinearLayoutManager(context));
        mainRecyclerView.setNestedScrollingEnabled(false);
        mainRecyclerView.setAdapter(fileTransferAdapter);
        // Shows the scroll-top button whenever the first visible row is past position 0.
        mainRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                LinearLayoutManager layoutManager = (LinearLayoutManager) mainRecyclerView.getLayoutManager();
                int position = layoutManager.findFirstVisibleItemPosition();
                if (position > 0) {
                    scrollTopButton.setVisibility(View.VISIBLE);
                } else {
                    scrollTopButton.setVisibility(View.GONE);
                }

            }
        });
        historyAdapter.setItemClickListener(new ExpandableAdapter.ItemClickListener<TransferGroup, LocalFileState>() {
            @Override
            public void onChildClick(int groupId, ExpandableAdapter.ChildItem item, LocalFileState file) {
                // 子item点击，若文件不存在则toast,否则直接打开
                Analytics.getInstance().track("sender", "history", true);
                if (FileExplorerActivity.getInstance() != null) {
                    try {
                        // An inaccessible file only raises a toast. If the check itself throws,
                        // the error is printed and the item is opened anyway.
                        if (!file.isAccessible()) {
                            ToastUtils.show(activity, R.string.item_disable, Toast.LENGTH_SHORT);
                            return;
                        }
                    } catch (FileSystemException e) {
                        e.printStackTrace();
                    }
                    String filePath = file.getPath();
                    // Folders open in the browser; anything else goes through openFile with its
                    // name and path.
                    if (file.getFileType().isDirectory()) {
                        FileExplorerActivity.getInstance().openFolder(filePath);
                    } else {
                        FileExplorerActivity.getInstance().openFile(file.getName(), filePath);
                    }
                }
            }

            @Override
            public void onGroupClick(int groupId, ExpandableAdapter.GroupItem item, TransferGroup data) {

            }
        });

        // Expanding or collapsing changes the wrapped row count, so the whole outer adapter is
        // refreshed.
        historyAdapter.setGroupExpandListener(new ExpandableAdapter.GroupExpandListener() {
            @Override
            public void onGroupCollapse(int groupId) {
                fileTransferAdapter.notifyDataSetChanged();
            }

            @Override
            public void onGroupExpand(int groupId) {
                fileTransferAdapter.notifyDataSetChanged();
            }
        });


        sendButton = (Button) findViewById(R.id.send_btn);
        receiveButton = (Button) findViewById(R.id.receive_btn);
        noEsTextView = (TextView) findViewById(R.id.no_es_btn);
        noEsTextView.setText(ViewUtils.getString(R.string.no_es_device));
        // The no_es_btn text opens ApkShareActivity.
        noEsTextView.setOnClickListener(view -> {
            Analytics.getInstance().track("sender", "noES", true);
            activity.startActivity(new Intent(activity, ApkShareActivity.class));
        });

        sendButton.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onSafeClick(View v) {
                Analytics.getInstance().track("sender", "send", true);
                // 若已打开热点，需要先关闭，才能跳转
                if (HotspotManager.isHotspotEnabled()) {
                    // The config is saved before stopping so clearSavedHotspot can turn the same
                    // hotspot back on.
                    savedHotspotConfig = HotspotManager.getHotspotConfig();
                    HotspotManager.stopHotspot();
                }
                Intent intent = new Intent(activity, TransferFileSelectActivity.class);
                activity.startActivity(intent);
            }
        });
        receiveButton.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onSafeClick(View v) {
                Analytics.getInstance().track("sender", "receive", true);
                Intent intent = new Intent(activity, FileTransferReceiveActivity.class);
                activity.startActivity(intent);
            }
        });

        classifyPanel = findViewById(R.id.file_trans_pannel);
        historyPanel = findViewById(R.id.file_trans_history);
        classifyRecyclerView = (RecyclerView) findViewById(R.id.file_transfer_recyclerview);
        // This is the same grid manager whose span updateGridSpanCount changes.
        gridLayoutManager = createLayoutManager();
        classifyRecyclerView.setLayoutManager(gridLayoutManager);
        addressBar = (AdvancedAddressBar) findViewById(R.id.file_transfer_address_bar);
        initEmptyView();

    }

    @Override
    public List<FileObject> getSelectedFiles() {
        // Returns a copy, so callers cannot change the selection list through it.
        return new ArrayList<>(selectedFiles);
    }

    @Override
    protected void loadContent(FileObject path, TypedMap args) {
        hideEmptyView();
        // Each navigation resets the activity's selection mode before the new content is shown.
        FileExplorerActivity.getInstance().resetSelectionMode();

        currentPath = path.getPath();
        if (PathUtils.isFileSendRoot(path.getPath())) {
            showHistoryPanel();
            // With stored history, the list fills asynchronously through message 2. The progress
            // view shows only when ScreenUtils.needShowProgress allows it.
            if (FileTransferManager.getInstance().hasHistory()) {
                emptyView.setVisibility(View.GONE);
                loadHistoryGroups();
                if (ScreenUtils.needShowProgress(activity)) {
                    loadingView.setVisibility(View.VISIBLE);
                }
            } else {
                // With no history, the empty view replaces the list, and the scroll-top and
                // progress views are hidden.
                mainRecyclerView.setVisibility(View.GONE);
                emptyView.setVisibility(View.VISIBLE);
                scrollTopButton.setVisibility(View.GONE);
                loadingView.setVisibility(View.GONE);

            }
        } else if (path instanceof ClassifyPathItem) {
            // Paths that are neither the root nor a ClassifyPathItem only update currentPath.
            showClassifyPanel();
            ClassifyPathItem classifyPathItem = (ClassifyPathItem) path;
            classifyType = classifyPathItem.getClassifyType();
            // A new adapter is built on every classify visit. Its observer shows the type-specific
            // empty view whenever a full data-set change leaves it with no items.
            classifyAdapter = new FileTransferClassifyAdapter(activity);
            classifyRecyclerView.setAdapter(classifyAdapter);
            classifyAdapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
                @Override
                public void onChanged() {
                    super.onChanged();
                    if (classifyAdapter.getItemCount() == 0) {
                        showEmptyView();
                    } else {
                        hideEmptyView();
                    }
                }
            });
            classifyAdapter.setClassifyType(classifyPathItem.getClassifyType());
            // The span is set before loading so the first results are laid out with the right
            // column count.
            updateGridSpanCount(classifyType);
            loadClassifiedFiles(classifyPathItem.getClassifyType());
            updateAddressBar(path.getPath());
        }

    }

    @Override
    public FileObject getParentFile() {
        if (currentPath != null) {//返回上级目录
            if (PathUtils.isFileSendRoot(currentPath)) {
                // The root has no parent, so back navigation stops here.
                return null;
            }
            // Leaving a classify page empties and drops its adapter before browsing to the root.
            // This branch expects classifyAdapter to be set, as loadContent does for classify
            // paths.
            classifyAdapter.setItems(null);
            classifyAdapter = null;
            browseTo("filesend://");
            return new NamedFile("filesend://");
        }
        return super.getParentFile();
    }

    public FileObject getDefaultFile() {
        // Created on first use and reused afterwards.
        if (defaultFile == null) {
            defaultFile = new NamedFile("filesend://");
        }
        return defaultFile;
    }

    @Override
    public void onColumnsChanged(int newSpan) {
        // newSpan is not used; the grid is recomputed from classifyType, and only off the root
        // page.
        if (currentPath != null && !PathUtils.isFileSendRoot(currentPath)) {
            updateGridSpanCount(this.classifyType);
        }
    }

    @Override
    protected void hideEmptyView() {
        if (emptyContainer != null) {
            emptyContainer.setVisibility(View.GONE);
        }
    }


    @Override
    protected void showEmptyView() {
        if (emptyContainer != null && emptyImageView != null) {
            emptyContainer.setVisibility(View.VISIBLE);
            int id;
            // Types 1 to 4 map to the audio, doc, photo and video images; every other type, 5
            // included, gets the apk image.
            switch (classifyType) {
                case 1:
                    id = R.drawable.file_transfer_audio_empty;
                    break;
                case 2:
                    id = R.drawable.file_transfer_doc_empty;
                    break;
                case 3:
                    id = R.drawable.file_transfer_photo_empty;
                    break;
                case 4:
                    id = R.drawable.file_transfer_video_empty;
                    break;
                default:
                    id = R.drawable.file_transfer_apk_empty;
                    break;
            }
            emptyImageView.setImageResource(id);
        }
    }

    @Override
    public FileObject getCurrentFolder() {
        return super.getCurrentFolder();
    }


    /**
     * Does nothing; the lists reload through loadContent and the transfer listener.
     */
    @Override
    public void refresh(boolean needClear) {
    }

    protected void initEmptyView() {
        // 初始化空视图及其图标
        emptyContainer = findViewById(android.R.id.empty);
        emptyImageView = (ImageView) findViewById(R.id.empty_image);
    }


    /**
     * Header data for one history group; updateSelectionUi decrements count as files are removed.
     * As an inner class, each instance refers to its page.
     */
    public class TransferGroup {
        public String groupName;
        public int count;
    }

    @Override
    public void notifyDataChanged() {
        fileTransferAdapter.notifyDataSetChanged();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // The span count is not recomputed here; only loadContent and onColumnsChanged call
        // updateGridSpanCount.
        fileTransferAdapter.notifyDataSetChanged();
        if (classifyAdapter != null) {
            classifyAdapter.notifyDataSetChanged();
        }
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases the transfer manager and activity resources after the base teardown.
        FileTransferManager.getInstance().release();
        ResourceCleaner.release(activity);
    }


    @Override
    public void onResume() {
        super.onResume();

        // The flag is cleared first, so each request scrolls at most once, and only when the
        // history adapter has rows.
        if (pendingScrollToTop) {
            pendingScrollToTop = false;
            if ((historyAdapter != null) && (historyAdapter.getItemCount() > 0)) {
                mainRecyclerView.smoothScrollToPosition(1);
            }
        }

    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void setSelectionMode(boolean fullUpdate) {
        super.setSelectionMode(fullUpdate);

        // false ends selection: every history and classify state has its reverse flag cleared and
        // both selection lists are emptied. true only refreshes the adapters.
        if (!fullUpdate) {
            isSelectionMode = false;
            if (historyGroups != null && historyGroups.size() > 0) {
                for (List<LocalFileState> fileStates : historyGroups.values()) {
                    if ((fileStates != null) && (fileStates.size() > 0)) {
                        for (LocalFileState fileState : fileStates) {
                            fileState.reverse = false;
                        }
                    }
                }
            }
            selectedFiles.clear();
            selectedItems.clear();
            // 清空分类状态
            if (classifiedFiles != null) {
                for (LocalFileState fileState : classifiedFiles) {
                    fileState.reverse = false;
                }
            }
        }

        fileTransferAdapter.notifyDataSetChanged();

        if (classifyAdapter != null) {
            classifyAdapter.notifyDataSetChanged();
        }
    }

    public void showHistoryList() {
        emptyView.setVisibility(View.GONE);
        mainRecyclerView.setVisibility(View.VISIBLE);
    }

    public void updateAddressBar(String path) {
        AddressBarStyle.AddressBarDrawables drawables = new AddressBarStyle.AddressBarDrawables();
        drawables.background = activity.getResources().getDrawable(R.color.white);
        drawables.homeBackground = activity.getResources().getDrawable(R.drawable.actionbar_home_portrait_bg);
        drawables.textColorRes = R.color.home_actionbar_text_color;
        drawables.isDarkMode = false;
        drawables.offset = 0;
        drawables.arrowDrawable = activity.getResources().getDrawable(R.drawable.menu_address_bar_arrow);
        addressBar.setDrawableRes(drawables);
        addressBar.setIsBroadMode(true);


        // buildPaths fills names with browse targets and displays with labels, index for index.
        List<String> names = new ArrayList<>();
        List<String> displays = new ArrayList<>();
        BreadcrumbHelper.buildPaths(activity, path, names, displays);
        ESHorizontalScrollView scrollView = (ESHorizontalScrollView) findViewById(androidx.preference.R.id.scrollView);
        // The scroll is posted, so it runs after this method has set the new display paths,
        // keeping the last segment in view.
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                scrollView.fullScroll(View.FOCUS_RIGHT);
            }
        });
        addressBar.setOnAddressBarClickListener(new AdvancedAddressBar.OnAddressBarClickListener() {
            @Override
            public void onAddressBarClick(View view, int position, int count) {
                // The last segment is the current page, so only earlier segments navigate.
                if (position < count - 1) {
                    browseTo(names.get(position));
                }
            }
        });
        String[] name = displays.toArray(new String[displays.size()]);
        addressBar.setDisplayPaths(name);
    }

}
