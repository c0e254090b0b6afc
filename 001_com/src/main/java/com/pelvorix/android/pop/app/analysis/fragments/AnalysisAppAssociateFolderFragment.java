/*
 * Browses analysis results as a drill-down hierarchy with a breadcrumb address bar. A stack of
 * path entries starts with a root entry that has no file. Opening a category, or a file-system
 * folder during image or video analysis, pushes an entry, and tapping a crumb or pressing back
 * pops entries. Each navigation calls reload: the background step reads the top entry, builds the
 * item list and sets the grid flags, then onDataLoaded applies the layout and redraws the
 * breadcrumbs. Navigating always leaves selection mode, and deletion expands selected categories
 * into their grouped files.
 */
package com.pelvorix.android.pop.app.analysis.fragments;

import android.content.res.Configuration;
import android.os.Handler;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.GridLayoutManager;

import com.pelvorix.android.pop.R;
import com.pelvorix.android.pop.app.analysis.AnalysisCtrl;
import com.pelvorix.android.pop.app.analysis.adapters.DetailFileListAdapter;
import com.pelvorix.android.pop.esclasses.ESHorizontalScrollView;
import com.pelvorix.android.pop.utils.ScreenUtils;
import com.pelvorix.android.ui.addressbar.AddressBarStyle;
import com.pelvorix.android.ui.addressbar.AdvancedAddressBar;
import com.pelvorix.android.util.Logger;
import com.pelvorix.android.util.PathUtils2;
import com.pelvorix.fs.FileObject;
import com.pelvorix.fs.FileSystemException;
import com.pelvorix.fs.FileSystemManager;
import com.pelvorix.fs.FileType;

import app.core.AppCategory;
import app.core.DupGroupResult;
import app.core.GroupedFileSummary;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Stack;

public class AnalysisAppAssociateFolderFragment extends AnalysisFileListFrament implements DetailFileListAdapter.ItemActionListener{

    private FileSystemManager fileSystem;
    private AdvancedAddressBar addressBar;
    private ESHorizontalScrollView addressScrollView;
    /**
     * Null until initPathState runs; the root entry, with a null file, stays at the bottom once
     * pushed.
     */
    private Stack<PathEntry> pathStack = null;
    private List<FileObject> currentFiles;
    private Handler uiHandler = new Handler();
    private String rootLabel = "";
    protected boolean selectionMode = false;
    /**
     * Filled from a grouped result at the root level, then read when a category is opened or
     * deleted.
     */
    private Map<AppCategory, DupGroupResult> folderResults;

    /**
     * Set by the background load and read by onDataLoaded to choose the grid or linear layout
     * manager.
     */
    private boolean isGridLayout = false;
    private GridLayoutManager gridLayoutManager;
    private boolean isWideGrid = true;
    private int gridItemSizeWide;
    private int gridItemSizeSpan;
    private int wideColumnCount;
    private int columnCount;

    @Override
    protected int getLayoutId() {
        return R.layout.analysis_app_associate_folder_layout;
    }

    @Override
    protected void initPathState() {
        rootLabel = getResString(R.string.analysis_all_lable);

        pathStack = new Stack<PathEntry>();

        PathEntry entry = new PathEntry();
        entry.file = null;
        entry.displayName = rootLabel;
        pathStack.push(entry);

        reload();
    }

    @Override
    protected void onInit() {
        super.onInit();
        selectionMode = false;
        adapter.setSelectionEnabled(false);
        adapter.setActionListener(this);
        adapter.setFilterKey(analysisType);

        // Created before updateGridLayout, which sets its span count.
        gridLayoutManager = new GridLayoutManager(getActivity(), 4);
        updateGridLayout(getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT);
    }

    @Override
    protected void deleteSelected(Collection<PermissionItem> items, List<FileObject> files) {
        // A selection made only of categories is turned into the union of their grouped files. An
        // empty selection adds nothing either way.
        sortByModifiedTime();

        List<FileObject> filesForDelete = new ArrayList<>();

        // Categories are expanded to their files only when every selected item is a category
        boolean filesForDeleteHasCategory = false;
        for (FileObject f : files) {
            if (f instanceof AppCategory) {
                AppCategory category = (AppCategory) f;
                DupGroupResult gr = folderResults.get(category);
                filesForDelete.addAll(gr.getFiles());
                filesForDeleteHasCategory = true;
            } else {
                filesForDeleteHasCategory = false;
                break;
            }
        }

        if (!filesForDeleteHasCategory) {
            filesForDelete.addAll(files);
        }

        super.deleteSelected(items, filesForDelete);
    }

    @Override
    public boolean isSelectionEnabled() {
        return selectionMode;
    }

    @Override
    public void onItemClick(PermissionItem item) {
        FileObject file = item.file;
        if (file == null) {
            return;
        }

        if (adapter.isSelectionEnabled()) {
            super.onItemClick(item);
            return;
        }

        if (file instanceof AppCategory ||
                (
                        (PathUtils2.isImageAnalysisPath(analysisType) || PathUtils2.isVideoAnalysisPath(analysisType))
                                && file.getFileType() == FileType.FileSystems)) {
            openFolder(file);
        } else {
            super.onItemClick(item);
        }

    }

    private void openFolder(FileObject file) {
        PathEntry entry = new PathEntry();
        entry.file = file;
        entry.displayName = file.getName();
        pushEntry(entry, true);
    }

    @Override
    protected void onScrolledBy(int dx, int dy) {
        super.onScrolledBy(dx, dy);
        int[] loc = new int[2];
        addressScrollView.getLocationOnScreen(loc);
        float y = loc[1];
        Logger.debug("y = " + y);
        if (originY != y) {
            offsetHeader(addressScrollView, dy);
        }
    }

    @Override
    public void onItemAction(int position, PermissionItem item) {
        if (adapter.isSelectionEnabled()) {
            return;
        }
        selectionMode = true;
        adapter.setSelectionEnabled(true);
        adapter.notifyDataSetChanged();
        adapter.toggleSelection(item, position);
    }

    /**
     * Pops everything above index and reloads with that entry on top. For example, with [root, A,
     * B] and index 0, B and A are popped, leaving root, and it is not pushed again.
     */
    private void navigateToIndex(int index) {
        if (pathStack == null || pathStack.size() <= index) {
            return;
        }
        PathEntry entry = pathStack.elementAt(index);
        while (pathStack.size() - 1 > index) {
            pathStack.pop();
        }
        pushEntry(entry, false);
    }

    /**
     * Selection is cleared before the list is replaced so no stale selection carries into the new
     * level.
     */
    private void pushEntry(PathEntry entry, boolean shouldPush) {

        if (adapter.isSelectionEnabled()) {
            selectionMode = false;
            adapter.setSelectionEnabled(false);
            adapter.deselectAll();
        }

        if (entry != null && shouldPush) {
            pathStack.push(entry);
        }

        reload();
    }

    @Override
    protected void updateEmptyState() {
        super.updateEmptyState();
        offsetHeader(addressScrollView, 0);
    }

    private boolean popDirectory() {
        // The root entry is never popped, so back at the root falls through to the base class.
        if (pathStack == null || pathStack.isEmpty() || pathStack.size() == 1) {
            return false;
        }

        pathStack.pop();
        reload();

        return true;
    }

    private void loadAnalysisResults() {

        DupGroupResult result = AnalysisCtrl.getAnalysisResult(path, analysisType, category);
        analysisResult = result;

        if (result == null) {
            fileItems = new ArrayList<>();
            isGridLayout = false;
            isWideGrid = false;
            return;
        }

        // A grouped result becomes one row per category, each sized by its group's total, shown as
        // a list. Any other result shows its files in the wide grid.
        if (result instanceof GroupedFileSummary) {
            GroupedFileSummary gr = (GroupedFileSummary) result;
            folderResults = gr.getGroupMap();
            if(folderResults == null){
                currentFiles = new ArrayList<>();
            }else{
                currentFiles = new ArrayList<>();
                Iterator<AppCategory> iterator = folderResults.keySet().iterator();
                while (iterator.hasNext()){
                    AppCategory ac = iterator.next();
                    DupGroupResult dr = folderResults.get(ac);
                    long size = dr.getTotalSize();
                    ac.setSize(size);
                    currentFiles.add(ac);
                }
            }

            isGridLayout = false;
            isWideGrid = false;

        } else {
            DupGroupResult dr = result;
            currentFiles = dr.getFiles();

            isGridLayout = true;
            isWideGrid = true;
        }

        showFileList(currentFiles, true);
    }

    /**
     * Only the root load passes clearAddress as true, so only root results reach setFileList. The
     * shared fileItems list is cleared in place rather than replaced.
     */
    private void showFileList(List<FileObject> currentFiles, boolean clearAddress) {
        if (clearAddress) {

            setFileList(currentFiles);
        }
        List<PermissionItem> items = new ArrayList<>();
        if (currentFiles != null) {
            for (FileObject file : currentFiles) {
                PermissionItem pi = new PermissionItem();
                pi.selected = false;
                pi.file = file;
                items.add(pi);
            }
        }
        if (fileItems != null) {
            fileItems.clear();
        } else {
            fileItems = new ArrayList<>();
        }
        fileItems.addAll(items);
    }

    private void refreshAddressBar() {
        addressBar.setIsLoading(false);
        // At the root only the root label shows; deeper, every entry's name shows, root included.
        if (pathStack == null || pathStack.isEmpty()) {
            addressBar.setDisplayPaths(rootLabel);
        } else {
            if (pathStack.peek().file == null) {
                addressBar.setDisplayPaths(rootLabel);
            } else {
                String[] displayPaths = new String[pathStack.size()];
                for (int i = 0; i < pathStack.size(); ++i) {
                    PathEntry pathEntry = pathStack.get(i);
                    displayPaths[i] = pathEntry.displayName;
                }
                addressBar.setDisplayPaths(displayPaths);
            }
        }
        // Posted so the scroll happens after the current UI pass, once the new crumbs are in the
        // bar, keeping the deepest crumb visible.
        uiHandler.post(new Runnable() {
            @Override
            public void run() {
                addressScrollView.fullScroll(View.FOCUS_RIGHT);
            }
        });
    }

    private void initAddressBar(View mRootView) {
        addressBar = mRootView.findViewById(R.id.address_bar);
        addressScrollView = mRootView.findViewById(R.id.address_scroll_view);
        AddressBarStyle.AddressBarDrawables addressBarDrawables = new AddressBarStyle.AddressBarDrawables();
        addressBarDrawables.normalArrow = appResources().getDrawable(R.color.analysis_address_home);
        addressBarDrawables.selectedArrow = appResources().getDrawable(R.drawable.breadcrumbs_shape);
        addressBarDrawables.textColorRes = R.color.address_bar_text_color;
        addressBarDrawables.useDividerArrow = false;
        addressBarDrawables.padding = 0;
        addressBarDrawables.separator = appResources().getDrawable(R.drawable.arrow_default);
        addressBar.setDrawableRes(addressBarDrawables);
        addressBar.setIsBroadMode(true);
        addressBar.setIsLoading(true);
        addressBar.setOnAddressBarClickListener(new AdvancedAddressBar.OnAddressBarClickListener() {
            @Override
            public void onAddressBarClick(View v, int index, int count) {
                Logger.log("analysisDir", " onclick address bar index = " + index + " , count = " + count);
                // The last crumb is the current level, so clicking it does nothing.
                if (index < count - 1) {
                    navigateToIndex(index);
                }
            }
        });
        refreshAddressBar();
    }

    /**
     * Portrait uses 4 columns and 2 wide columns sized from the short edge. For example, 1080
     * gives cells of 270 and 540. Landscape scales the counts by long/short: on 1920x1080 the
     * ratio is about 1.78, giving 7 columns of 274 and 3 wide columns of 640.
     */
    private void updateGridLayout(boolean isPortrait) {

        int[] screenSizes = ScreenUtils.getScreenSize(getActivity());
        int shortEdge = Math.min(screenSizes[0], screenSizes[1]);
        int longEdge = Math.max(screenSizes[0], screenSizes[1]);

        if(isPortrait){
            gridItemSizeSpan = shortEdge/ 4;
            gridItemSizeWide = shortEdge / 2;
            columnCount = 4;
            wideColumnCount = 2;

        }else{
            double ratio = (double)longEdge / (double)shortEdge;
            columnCount = (int)(4 * ratio);
            wideColumnCount = (int)(2 * ratio);
            gridItemSizeSpan = longEdge / columnCount;
            gridItemSizeWide = longEdge /  wideColumnCount;
        }

        // This always applies the normal column count; restoreGridLayout switches to the wide
        // values when needed.
        gridLayoutManager.setSpanCount(columnCount);

        adapter.setThumbnailOptions(isWideGrid, columnCount, gridItemSizeSpan);
    }

    private void restoreGridLayout(){

        // Does nothing in list mode, since the linear layout manager is used then.
        if(isGridLayout){
            if(isWideGrid){
                gridLayoutManager.setSpanCount(wideColumnCount);
                adapter.setThumbnailOptions(isWideGrid, wideColumnCount, gridItemSizeWide);
            }else{
                gridLayoutManager.setSpanCount(columnCount);
                adapter.setThumbnailOptions(isWideGrid, columnCount, gridItemSizeSpan);
            }
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // Sizes are recomputed first so restoreGridLayout applies the new orientation's counts.
        updateGridLayout(newConfig.orientation == Configuration.ORIENTATION_PORTRAIT);
        restoreGridLayout();
        adapter.notifyDataSetChanged();
    }

    @Override
    protected void onDataLoaded() {
        adapter.clearSelection();
        // Grid cells get a transparent, zero-height divider; list rows get a one-pixel divider in
        // the divider colour.
        if(isGridLayout){

            dividerStyle.setDividerColor(appResources().getColor(android.R.color.transparent));
            dividerStyle.setDividerHeight(0);

            restoreGridLayout();

            recyclerView.setLayoutManager(gridLayoutManager);
        }else{
            dividerStyle.setDividerHeight(1);
            dividerStyle.setDividerColor(appResources().getColor(R.color.divider_color));
            recyclerView.setLayoutManager(linearLayoutManager);
        }
        super.onDataLoaded();
        // Breadcrumbs are redrawn after the base class has handled the loaded data.
        refreshAddressBar();
    }

    @Override
    protected void onViewReady(View view) {
        super.onViewReady(view);
        view.findViewById(R.id.select_all).setVisibility(View.GONE);
        view.findViewById(R.id.expand).setVisibility(View.GONE);
        // The bottom bar is pinned to the bottom of its parent.
        RelativeLayout.LayoutParams lps = (RelativeLayout.LayoutParams)bottomBar.getLayoutParams();
        lps.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        bottomBar.setLayoutParams(lps);
        initAddressBar(view);
    }

    @Override
    protected void loadInBackground() {

        if (fileSystem == null) {
            fileSystem = FileSystemManager.getInstance();
        }
        PathEntry pathEntry = pathStack.peek();
        FileObject targetFile = pathEntry.file;

        if (targetFile == null) {
            loadAnalysisResults();

        } else if (targetFile instanceof AppCategory) {

            // Category contents show in the wide grid only for image or video analysis; otherwise
            // they show as a list.
            isGridLayout = (PathUtils2.isImageAnalysisPath(analysisType) || PathUtils2.isVideoAnalysisPath(analysisType));
            isWideGrid = (PathUtils2.isImageAnalysisPath(analysisType) || PathUtils2.isVideoAnalysisPath(analysisType));

            AppCategory category = (AppCategory) targetFile;
            DupGroupResult result = folderResults.get(category);
            showFileList(result.getFiles(), false);

        } else if ((PathUtils2.isImageAnalysisPath(analysisType) || PathUtils2.isVideoAnalysisPath(analysisType))
                && targetFile.getFileType() == FileType.FileSystems) {

            // A folder opened from image or video analysis lists its files in the normal grid. If
            // listing fails, the error is printed and the previous items stay.
            isGridLayout = true;
            isWideGrid = false;
            try {
                showFileList(fileSystem.listFiles(targetFile.getPath()), false);
            } catch (FileSystemException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public boolean onBackPressed() {
        // Back first leaves selection mode, then goes up one level, and only at the root falls to
        // the base class.
        if (adapter.isSelectionEnabled()) {
            selectionMode = false;
            adapter.setSelectionEnabled(false);
            adapter.deselectAll();
            return true;
        }

        if (popDirectory())
            return true;
        return super.onBackPressed();
    }

    /**
     * One breadcrumb level: the opened file, null for the root, and the text shown for it.
     */
    private class PathEntry {
        FileObject file;
        String displayName;
    }
}
