/*
 * Shows an analysis result as a folder tree the user can walk through, keeping each visited level
 * on a stack of PathEntry records whose bottom entry, with no folder, is the root listing. A
 * folder row click saves the current scroll position and pushes the folder. A Back press pops the
 * folder. An address-bar segment click pops down to that level. Each path ends in onReload, which
 * refreshes the address bar and restores the saved scroll of the new top entry. loadResult reads
 * the top entry: at the root it fetches the result from AnalysisCtrl and counts storage sizes,
 * otherwise it lists the folder's files. The size summary is written only once, after the first
 * data change.
 */
package com.pelvorix.android.pop.app.analysis.fragments;

import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.pelvorix.android.pop.R;
import com.pelvorix.android.pop.app.analysis.AnalysisCtrl;
import com.pelvorix.android.pop.app.analysis.adapters.DetailFileListAdapter;
import com.pelvorix.android.pop.esclasses.ESHorizontalScrollView;
import com.pelvorix.android.ui.addressbar.AddressBarStyle;
import com.pelvorix.android.ui.addressbar.AdvancedAddressBar;
import com.pelvorix.android.util.PathUtils2;
import com.pelvorix.android.util.Logger;
import com.pelvorix.fs.BaseFileObject;
import com.pelvorix.fs.FileObject;
import com.pelvorix.fs.util.FileUtils;

import app.core.FileGroup;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Stack;

public class AnalysisDirListFragment extends AnalysisFileListFrament implements DetailFileListAdapter.ItemActionListener {

    // Navigation history; the bottom entry (folder == null) is the analysis root.
    private Stack<PathEntry> pathStack = null;

    private View headerView;

    private TextView totalSizeText;
    private TextView usedSizeText;
    private TextView freeSizeText;
    private TextView summaryText;

    private ESHorizontalScrollView addressScrollView;
    private AdvancedAddressBar addressBar;

    /**
     * Byte counts set by loadRootListing from the last root load; they stay unchanged while the
     * user is inside a folder.
     */
    private long totalSize;
    private long usedSize;
    private long freeSize;
    /**
     * Top-level entries of the analysis result, which buildPathParts also uses to turn a folder
     * path into address-bar segments.
     */
    private List<FileObject> entries;

    /**
     * Once true, later data changes no longer rewrite the summary texts, so they keep the values
     * from the first load.
     */
    private boolean summaryShown = false;
    private Handler handler = new Handler();
    /**
     * Label of the first address-bar segment. It stays "/" unless path is a local path other than
     * "/", in which case it becomes that path's last name.
     */
    private String rootName = "/";

    @Override
    protected int getLayoutId() {
        return R.layout.analysis_dir_list;
    }

    @Override
    protected void onInit() {
        super.onInit();
        selectionMode = false;
        this.adapter.setSelectionEnabled(false);
        this.adapter.setActionListener(this);
    }

    @Override
    public boolean isSelectionEnabled() {
        return selectionMode;
    }

    @Override
    public void onItemClick(AbsAnalysisResultDetailFrament.PermissionItem item) {
        FileObject targetFile = item.file;
        if (targetFile == null) return;

        // While selection is on, every click, including one on a folder, goes to the base handler
        // instead of opening the folder.
        if (this.adapter.isSelectionEnabled()) {
            super.onItemClick(item);
            return;
        }

        if (targetFile instanceof FileGroup) {
            // The scroll position is captured before the push, so it is saved on the level being
            // left and restored when the user comes back.
            enterDirectory((FileGroup) targetFile, captureScrollPosition());
        } else {
            super.onItemClick(item);
        }
    }

    @Override
    public void onItemAction(int position, AbsAnalysisResultDetailFrament.PermissionItem item) {
        if (this.adapter.isSelectionEnabled()) {
            return;
        }
        // A long press turns selection on only once; while it is already on, the early return
        // leaves the selection unchanged.
        selectionMode = true;
        this.adapter.setSelectionEnabled(true);
        DetailFileListAdapter adapter = this.adapter;
        // Rebinds every row so that all of them pick up the new selection state, then toggles the
        // pressed row.
        adapter.notifyItemRangeChanged(0, adapter.getItemCount());
        this.adapter.toggleSelection(item, position);
    }

    @Override
    protected void initPathState() {
        // The guard builds the stack only once, so a later call keeps the navigation history.
        if (this.initialized) {
            return;
        }
        this.pathStack = new Stack<>();
        AnalysisDirListFragment analysisDirListFragment = this;
        PathEntry rootEntry = new PathEntry();
        rootEntry.folder = null;
        rootEntry.position = 0;
        this.pathStack.push(rootEntry);
        if (!TextUtils.isEmpty(analysisDirListFragment.path) && !analysisDirListFragment.path.equals("/")) {
            if (PathUtils2.isLocalPath(analysisDirListFragment.path)) {
                analysisDirListFragment.rootName = new File(analysisDirListFragment.path).getName();
            }
        }
        analysisDirListFragment.onReload();
        this.initialized = true;
    }

    @Override
    protected void loadResult() {
        // A null folder marks the root entry, which needs the full analysis load; any other entry
        // lists that folder's files.
        FileGroup dirInfo = pathStack.peek().folder;

        if (dirInfo == null) {
            loadRootListing();
        } else {
            List<FileObject> entries = dirInfo.getFiles();
            setListItems(entries);
        }
    }

    @Override
    public boolean onBackPressed() {
        // Back first leaves selection mode, then goes up one folder, and only at the root falls
        // through to the base handler.
        if (this.adapter.isSelectionEnabled()) {
            selectionMode = false;
            this.adapter.setSelectionEnabled(false);
            this.adapter.deselectAll();
            return true;
        } else {
            if (popDirectory()) {
                return true;
            }
            return super.onBackPressed();
        }
    }

    @Override
    protected void updateEmptyState() {
        super.updateEmptyState();
        // Offsets the header by 0, which is the value this fragment uses when no scroll movement
        // applies.
        offsetHeader(this.addressScrollView, 0);
    }

    @Override
    protected void onScrolledBy(int dx, int dy) {
        super.onScrolledBy(dx, dy);
        int[] location = new int[2];
        this.addressScrollView.getLocationOnScreen(location);
        float y1 = location[1];
        Logger.debug("y = " + y1);

        // The header is moved only when the address bar's on-screen Y differs from originY.
        if (AnalysisDirListFragment.this.originY != y1) {
            AnalysisDirListFragment.this.offsetHeader(addressScrollView, dy);
        }
    }

    @Override
    protected void onReload() {
        // Selection is cleared before the list is reloaded, so that no selected rows remain from
        // the previous level.
        this.adapter.clearSelection();

        super.onReload();

        refreshAddressBar();

        // Restores the scroll saved on whichever entry is now on top. A freshly entered folder has
        // position 0, and offset keeps its default of 0.
        restoreScrollPosition();
    }

    @Override
    protected void onDataChanged() {
        super.onDataChanged();
        // the sizes are counted by the load, so they are shown once it has ended
        refreshSummary();
    }

    @Override
    protected void onViewCreated(View view) {
        super.onViewCreated(view);
        AnalysisDirListFragment analysisDirListFragment = this;
        analysisDirListFragment.headerView = view.findViewById(R.id.summary_panel);
        analysisDirListFragment.totalSizeText = view.findViewById(R.id.total_size);
        analysisDirListFragment.usedSizeText = view.findViewById(R.id.used_size);
        analysisDirListFragment.freeSizeText = view.findViewById(R.id.free_size);
        analysisDirListFragment.summaryText = view.findViewById(R.id.summary_text);

        analysisDirListFragment.initAddressBar(view);
    }

    private void enterDirectory(FileGroup dirInfo, int[] lastScroll) {
        PathEntry entry = new PathEntry();
        entry.folder = dirInfo;
        entry.position = 0;
        navigateTo(entry, lastScroll, true);
    }

    /**
     * Returns false at the root, when one entry is left, so the caller can hand Back on. Otherwise
     * it drops the top entry, and onReload brings back the parent's saved scroll.
     */
    private boolean popDirectory() {
        if (this.pathStack == null || this.pathStack.isEmpty()) {
            return false;
        }
        if (this.pathStack.size() == 1) {
            return false;
        }

        this.pathStack.pop();
        onReload();
        return true;
    }

    /**
     * level indexes the stack from the root at 0. For example, with root, A, B and C on the stack,
     * level 1 pops C and B and leaves A on top. The target's own saved position is then passed in,
     * so navigateTo stores it back unchanged and restores it.
     */
    private void jumpToLevel(int level, int[] lastScroll) {
        if (this.pathStack == null || this.pathStack.size() <= level) {
            return;
        }

        PathEntry targetEntry = this.pathStack.elementAt(level);
        while (this.pathStack.size() - 1 > level) {
            this.pathStack.pop();
        }
        navigateTo(targetEntry, new int[]{targetEntry.position, targetEntry.offset}, false);
    }

    private void navigateTo(PathEntry nextEntry, int[] lastScroll, boolean push) {
        if (this.adapter.isSelectionEnabled()) {
            selectionMode = false;
            this.adapter.setSelectionEnabled(false);
            this.adapter.deselectAll();
        }

        // The scroll position is stored on the current top before any push, so it belongs to the
        // level being left. With push false, the top is already the target.
        PathEntry current = pathStack.peek();
        current.position = lastScroll[0];
        current.offset = lastScroll[1];

        if (nextEntry != null && push) {
            pathStack.push(nextEntry);
        }
        onReload();
    }

    /**
     * Wraps each entry in a FileItem that carries the current totalSize. A null list yields no
     * rows. An existing fileItems list is refilled in place rather than replaced.
     */
    private void setListItems(List<FileObject> entries) {
        setFileList(entries);

        List<PermissionItem> newFileItems = new ArrayList<>();
        synchronized (newFileItems) {
            if (entries != null) {
                for (FileObject categoryFile : entries) {
                    FileItem item = new FileItem();
                    item.selected = false;
                    item.file = categoryFile;
                    item.totalSize = totalSize;
                    newFileItems.add(item);
                }
            }
            if (fileItems != null) {
                fileItems.clear();
            } else {
                fileItems = new ArrayList<>();
            }
            fileItems.addAll(newFileItems);
        }
    }

    private void loadRootListing() {
        analysisResult = AnalysisCtrl.getAnalysisResult(path, analysisType, category);

        // With no result, the rows are emptied and the size fields keep their earlier values,
        // because the reset below is not reached.
        if (analysisResult == null) {
            fileItems = new ArrayList<>();
            return;
        }

        entries = analysisResult.getFiles();

        totalSize = usedSize = freeSize = 0;
        List<String> storages = new ArrayList<>();
        // For "/", every storage path is summed. Otherwise only the analysed path is measured.
        if (path.equals("/")) {
            storages = PathUtils2.getStoragePaths();
        } else {
            storages.add(path);
        }
        long total = 0;
        for (String storage : storages) {
            File storageDir = new File(storage);
            freeSize += storageDir.getFreeSpace();
            total += storageDir.getTotalSpace();
        }
        if (entries != null && entries.size() > 0) {
            for (FileObject fileInfo : entries) {
                usedSize += fileInfo.length();
            }
        }
        // totalSize is raised to the reported total space when that is larger. For example, 20 GB
        // free plus 30 GB used is 50 GB, which is below 64 GB of total space, so 64 GB is shown.
        // With 60 GB used, the total would be 80 GB, which is kept.
        totalSize = usedSize + freeSize;
        if (totalSize < total) {
            totalSize = total;
        }

        setListItems(entries);
    }

    private void refreshSummary() {
        if (summaryShown) {
            return;
        }
        summaryShown = true;
        totalSizeText.setText(getResString(R.string.total_size) + FileUtils.formatSize(totalSize));
        usedSizeText.setText(getResString(R.string.used_size) + FileUtils.formatSize(usedSize));
        freeSizeText.setText(getResString(R.string.free_size) + FileUtils.formatSize(freeSize));
        summaryText.setText(getResString(R.string.file_content_file) + "/" + getResString(R.string.file_title_folder));
    }

    /**
     * Reads the adapter position and top pixel offset of the first attached child. For example,
     * row 12 scrolled 40 px above the top gives {12, -40}. With no child attached, it gives {0,
     * 0}.
     */
    private int[] captureScrollPosition() {
        int[] lastScroll = new int[2];
        View firstView = linearLayoutManager.getChildAt(0);
        if (firstView != null) {
            int firstPosition = linearLayoutManager.getPosition(firstView);
            int topOffset = firstView.getTop();
            lastScroll[0] = firstPosition;
            lastScroll[1] = topOffset;
        } else {
            lastScroll[0] = 0;
            lastScroll[1] = 0;
        }
        return lastScroll;
    }

    private void restoreScrollPosition() {
        PathEntry entry = pathStack.peek();
        int savedPosition = entry.position;
        int savedOffset = entry.offset;

        linearLayoutManager.scrollToPositionWithOffset(savedPosition, savedOffset);
    }

    /**
     * The bar shows only rootName at the root. Inside a folder, it shows segments built from the
     * folder's display path.
     */
    private void refreshAddressBar() {
        addressBar.setIsLoading(false);

        if (pathStack == null || pathStack.isEmpty()) {
            addressBar.setDisplayPaths(rootName);
        } else {
            BaseFileObject dirInfo = pathStack.peek().folder;
            if (dirInfo == null) {
                addressBar.setDisplayPaths(rootName);
            } else {
                String dirPath = dirInfo.getDisplayPath();
                addressBar.setDisplayPaths(buildPathParts(dirPath));
            }
        }

        // Posted to the handler so that it runs on a later pass of the main loop, after the bar
        // has taken its new segments, and scrolls to show the last segment.
        handler.post(new Runnable() {
            @Override
            public void run() {
                AnalysisDirListFragment.this.addressScrollView.fullScroll(View.FOCUS_RIGHT);
            }
        });
    }

    private void initAddressBar(View view) {
        this.addressBar = (AdvancedAddressBar) view.findViewById(R.id.address_bar_path_container_view);
        this.addressScrollView = (ESHorizontalScrollView) view.findViewById(R.id.address_bar_scroll_view);

        AddressBarStyle.AddressBarDrawables adressDrawables = new AddressBarStyle.AddressBarDrawables();
        adressDrawables.normalArrow = appResources().getDrawable(R.drawable.address_bar_divider_night);
        adressDrawables.selectedArrow = appResources().getDrawable(R.drawable.address_bar_tail_focus_background_advanced);
        adressDrawables.textColorRes = R.color.address_bar_button_text_selector_night;
        adressDrawables.useDividerArrow = false;
        adressDrawables.padding = 0;
        adressDrawables.separator = appResources().getDrawable(R.drawable.address_bar_view_button_image_night_or_only_show);

        this.addressBar.setDrawableRes(adressDrawables);
        this.addressBar.setIsBroadMode(true);
        this.addressBar.setIsLoading(true);
        this.addressBar.setOnAddressBarClickListener(new AdvancedAddressBar.OnAddressBarClickListener() {
            @Override
            public void onAddressBarClick(View view, int clickindex, int count) {
                Logger.debug("analysisDir", " onclick address bar index = " + clickindex + " , count = " + count);
                // A click on the last segment, which is the current folder, does nothing. Any
                // earlier segment jumps back to that stack level.
                if (clickindex < count - 1) {
                    AnalysisDirListFragment.this.jumpToLevel(clickindex, AnalysisDirListFragment.this.captureScrollPosition());
                }
            }
        });

        refreshAddressBar();
    }

    // Splits a folder path into address bar segments, starting at the root name and the top-level entry.
    private String[] buildPathParts(String dirPath) {
        String[] parts = null;
        if (!TextUtils.isEmpty(dirPath) && entries != null && !entries.isEmpty()) {
            for (FileObject entry : entries) {
                String name = entry.getDisplayPath();
                // An exact match with a top-level entry gives two segments: rootName and the
                // entry's name.
                if (dirPath.equals(name)) {
                    parts = new String[]{rootName, entry.getName()};
                    break;
                }
                if (dirPath.startsWith(name)) {
                    // Example: an entry "/sdcard/DCIM" and folder "/sdcard/DCIM/Camera/x" leave
                    // "/Camera/x"; the leading slash is dropped, so it splits into "Camera", "x".
                    String substr = dirPath.substring(name.length());
                    String[] names = (substr.startsWith("/") ? substr.substring(1) : substr).split("/");
                    parts = new String[names.length + 2];
                    parts[0] = rootName;
                    parts[1] = entry.getName();
                    for (int i = 0; i < names.length; i++) {
                        parts[i + 2] = names[i];
                    }
                    break;
                }
            }
        } else {
            // An empty path or an empty root listing gives rootName as the only segment.
            parts = new String[]{rootName};
        }
        return parts;
    }

    /**
     * Row model that adds the totalSize from the last root load to each listed file.
     */
    public class FileItem extends AbsAnalysisResultDetailFrament.PermissionItem {
        public long totalSize;
    }

    /**
     * Set by initPathState after the first stack setup, so that later calls return early.
     */
    boolean initialized = false;
    /**
     * Kept in step with the adapter's selection flag and returned by isSelectionEnabled.
     */
    protected boolean selectionMode = false;

    /**
     * One navigation level. folder is null for the root. position and offset are the first visible
     * row and its top offset, as captured by captureScrollPosition.
     */
    private class PathEntry {
        int position;
        int offset;
        FileGroup folder;
    }
}
