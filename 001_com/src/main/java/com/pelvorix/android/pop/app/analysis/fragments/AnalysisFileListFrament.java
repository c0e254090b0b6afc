/*
 * Shows the files of one analysis result as a selectable list and lets the user delete or move the
 * selection. loadResult wraps each result file in an unselected PermissionItem, and onDataChanged
 * hands that list to a DetailFileListAdapter whose selection callbacks drive the header, footer
 * and select buttons through updateViews. Deleting runs CollectSelectionTask on a pooled thread,
 * which posts back to deleteSelected for confirmation and removal. Moving runs prepareSelection,
 * which opens a directory picker and ends in moveToPath. A ScanResultStore listener, registered in
 * onCreate and removed in onDestroy, reloads the list and clears the selection whenever the
 * analysis changes.
 */
package com.pelvorix.android.pop.app.analysis.fragments;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import app.core.ActivityHost;
import app.core.AnalysisEvents;
import app.core.DupGroupResult;
import app.core.FileEntity;
import app.core.ScanEngine;
import app.core.ScanResultStore;

import com.pelvorix.android.pop.AppFlags;
import com.pelvorix.android.pop.AppPaths;
import com.pelvorix.android.pop.AppSettings;
import com.pelvorix.android.pop.R;
import com.pelvorix.android.pop.app.analysis.AnalysisCtrl;
import com.pelvorix.android.pop.app.analysis.AnalysisResultDetailActivity;
import com.pelvorix.android.pop.app.analysis.adapters.DetailFileListAdapter;
import com.pelvorix.android.pop.utils.FileOperations;
import com.pelvorix.android.statistics.StatisticsManager;
import com.pelvorix.android.ui.theme.ThemeManager;
import com.pelvorix.android.ui.view.ToastUtils;
import com.pelvorix.android.util.CommonUtils;
import com.pelvorix.android.util.PathHistory;
import com.pelvorix.android.util.PathUtils2;
import com.pelvorix.android.util.TaskExecutor;
import com.pelvorix.android.widget.DirectoryPickerDialog;
import com.pelvorix.fs.FileObjectFilter;
import com.pelvorix.fs.FileObject;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Set;

public class AnalysisFileListFrament extends AbsAnalysisResultDetailFrament implements DetailFileListAdapter.SelectionListener {

    /**
     * Created in setupAdapter. Several methods (onBackPressed, removeItems, onDataChanged,
     * deleteSelected) use it without a null check, so they need setupAdapter to have run first.
     * CollectSelectionTask and subclasses read its selection directly.
     */
    protected DetailFileListAdapter adapter;
    protected DupGroupResult analysisResult;
    protected ScanEngine.DeleteListener deleteListener;
    protected TextView deleteButton;
    private AnalysisEvents.Listener analysisListener;
    /**
     * Filled by loadResult, or left as an empty list when no result exists, and pushed into the
     * adapter by onDataChanged.
     */
    protected List<AbsAnalysisResultDetailFrament.PermissionItem> fileItems;
    private DirectoryPickerDialog pathDialog;
    protected TextView selectButton;
    /**
     * Replaced with the chosen files when the move dialog is confirmed, and read by moveToPath as
     * the list to move.
     */
    public final List<FileObject> selectedFiles = new ArrayList<>();
    /**
     * The picker's filter reads this on every call. It starts true and is synced to the
     * hidden-files setting each time showPathDialog runs.
     */
    boolean showHidden = true;

    public AnalysisFileListFrament() {
        new Handler();
        // Any change to the analysis reloads the data and then drops the selection, so no
        // selection outlives the reload.
        analysisListener = new AnalysisEvents.Listener() {
            @Override
            public void onAnalysisChanged() {
                onReload();
                clearSelection();
            }

            @Override
            public void onEntitySetChanged(Set<FileEntity> set) {
            }

            @Override
            public void onEntityListChanged(List<FileEntity> list) {
            }
        };
        // Overrides no methods, so it relies on the interface's defaults. It is passed to each
        // ScanEngine.deleteFiles call in this class.
        deleteListener = new ScanEngine.DeleteListener() {};
    }

    private Drawable getThemeDrawable(int drawableId) {
        return ThemeManager.getInstance().getDefaultTintedDrawable(drawableId);
    }

    /**
     * Opens a folder-only picker as the move target for the given files, on the main thread where
     * prepareSelection posts it. An empty list stops with a toast before any dialog is built.
     */
    private void showPathDialog(final ArrayList<FileObject> selected) {
        if (selected.size() == 0) {
            ToastUtils.show(getContext(), R.string.toast_copy_move_no_file, Toast.LENGTH_SHORT);
            return;
        }
        // Hidden entries are listed only when the hidden-files setting is on.
        FileObjectFilter fileFilter = new FileObjectFilter() {
            @Override
            public boolean accept(FileObject fileInfo) {
                if (fileInfo.getName().startsWith(".") && !showHidden) {
                    return false;
                }
                return true;
            }
        };
        // The filter type is -1 normally and -2 when AppFlags.showAllFileTypes is set. It goes to
        // the constructor and again to setFilterType.
        int showFileType = -1;
        if (AppFlags.showAllFileTypes) {
            showFileType = -2;
        }
        // The picker always starts at AppPaths.getDefaultPath(), not at the folder of the selected
        // files.
        String currentFilePath = AppPaths.getDefaultPath();
        this.pathDialog = new DirectoryPickerDialog(getHostActivity(), currentFilePath, fileFilter, showFileType);
        this.pathDialog.setShowFiles(false);
        this.pathDialog.setNegativeButton(getString(R.string.dialog_cancel), null);
        DialogInterface.OnClickListener positiveListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The order matters. The selection is reset and the chosen path is recorded first.
                // Then selectedFiles is replaced by this dialog's list, so moveToPath moves
                // exactly these files.
                resetSelection();
                PathHistory.getInstance().addPath(pathDialog.getCurrentPath(), true);
                selectedFiles.clear();
                selectedFiles.addAll(selected);
                moveToPath(pathDialog.getCurrentDirectory(), true);
                pathDialog.close();
            }
        };
        // The filter reads showHidden on each call, so a changed setting only shows after browseTo
        // re-lists the start folder. Example: with the field true and the setting off, the field
        // becomes false, the folder is reloaded and dot-named folders disappear.
        boolean reload = false;
        if (this.showHidden != AppSettings.getInstance().isShowHiddenFiles()) {
            this.showHidden = AppSettings.getInstance().isShowHiddenFiles();
            reload = true;
        }
        if (reload) {
            this.pathDialog.browseTo(currentFilePath);
        }
        this.pathDialog.setFilterType(showFileType);
        this.pathDialog.setTitle(getHostActivity().getString(R.string.action_move));
        this.pathDialog.setPositiveButton(getString(R.string.dialog_confirm), positiveListener);
        this.pathDialog.show();
    }

    @Override
    protected void reloadData() {
        super.reloadData();
    }

    @Override
    protected void onReload() {
        reloadData();
    }

    /**
     * The adapter is built from viewMode and analysisType and reports selection changes back to
     * this fragment. A header with a title is shown only for "largefile" and "newcreate". For any
     * other type the header's visibility is left as it was.
     */
    @Override
    protected void setupAdapter() {
        this.adapter = new DetailFileListAdapter(getHostActivity(), this.viewMode, this.analysisType);
        this.recyclerView.setAdapter(this.adapter);
        this.adapter.setSelectionListener(this);
        DetailFileListAdapter detailFileListAdapter = this.adapter;
        detailFileListAdapter.notifyItemRangeChanged(0, detailFileListAdapter.getItemCount());
        if (this.analysisType.equals("largefile")) {
            this.headerHelper.setVisible(true);
            setHeaderText(R.string.analysis_large_file_list_title);
        } else if (this.analysisType.equals("newcreate")) {
            this.headerHelper.setVisible(true);
            setHeaderText(R.string.analysis_recently_created_list_title);
        }
    }

    /**
     * Entry point for deleting. Collection starts on a pooled thread first, and a failing
     * statistics call only prints a stack trace without stopping the delete already started.
     */
    @Override
    protected void onDeleteRequest() {
        startDeleting(getHostActivity());
        try {
            StatisticsManager.getInstance().logLegacyEvent("Analysis_delete");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * This leads to the move flow: onDeleteAction calls prepareSelection, which opens the
     * move-target picker.
     */
    @Override
    protected void onStartDeletion() {
        onDeleteAction();
    }

    // Virtual, remote and other special locations cannot be used as a move target.
    public boolean isSupportedPath(String path) {
        if (path == null || "apk://".equalsIgnoreCase(path) || "book://".equalsIgnoreCase(path) || "pic://".equalsIgnoreCase(path) || "music://".equalsIgnoreCase(path) || "video://".equalsIgnoreCase(path) || "#home_page#".equals(path) || "remote://".equals(path) || PathUtils2.isSearchPath(path) || PathUtils2.isRecyclePath(path) || PathUtils2.isGalleryPath(path) || PathUtils2.isSmbPath(path) || PathUtils2.isWebdavPath(path) || PathUtils2.isBluetoothPath(path) || PathUtils2.isFtpPath(path) || PathUtils2.isSftpPath(path) || PathUtils2.isNetDiskPath(path) || PathUtils2.isAppPath(path) || PathUtils2.isHttpPath(path) || PathUtils2.isNfsPath(path) || PathUtils2.isMtpPath(path) || PathUtils2.isBookmarkPath(path) || PathUtils2.isAdbPath(path) || PathUtils2.isEncryptedPath(path) || PathUtils2.isCompressedPath(path) || PathUtils2.isDlnaPath(path) || PathUtils2.isHistoryPath(path) || PathUtils2.isDocumentPath(path) || PathUtils2.isHiddenListPath(path) || PathUtils2.isRootPath(path) || PathUtils2.isVaultPath(path) || PathUtils2.isCategoryPath(path) || PathUtils2.isLibraryPath(path)) {
            return false;
        }
        return true;
    }

    /**
     * CollectSelectionTask gathers the selection off the main thread and posts deleteSelected back
     * to it.
     */
    protected void startCollecting() {
        TaskExecutor.executePooled(new CollectSelectionTask(this));
    }

    /**
     * Runs on the main thread with the collected items and their files. When every item is
     * selected, the confirmation gets the delete-all text; otherwise it gets null. Example: 5 of 5
     * selected gives the delete-all text, 4 of 5 gives null. Items leave the list only inside
     * onConfirmed, right after the delete is handed to ScanEngine.
     */
    protected void deleteSelected(Collection<AbsAnalysisResultDetailFrament.PermissionItem> selection, List<FileObject> paths) {
        final Collection<AbsAnalysisResultDetailFrament.PermissionItem> removed = selection;
        boolean selectedAll = this.adapter.getItemCount() == this.adapter.getSelectedCount();
        FileOperations.confirmDelete((ActivityHost) getHostActivity(), paths, selectedAll ? getString(R.string.delete_all_files) : null, null, new FileOperations.OperationCallback() {
            @Override
            public void onConfirmed(List<FileObject> files) {
                ScanEngine.getInstance().deleteFiles(files, deleteListener);
                removeItems(removed);
            }
        });
    }

    /**
     * Builds the file list for the move picker on a pooled thread and adds the adapter's total
     * size to sizeCounter, as the delete path does. It then opens the picker on the main thread,
     * where dialogs must be created.
     */
    protected void prepareSelection() {
        TaskExecutor.executePooled(new Runnable() {
            @Override
            public void run() {
                Collection<AbsAnalysisResultDetailFrament.PermissionItem> selection = adapter.getSelectedItems();
                long total = adapter.getTotalSize();
                final ArrayList<FileObject> paths = new ArrayList<>();
                for (AbsAnalysisResultDetailFrament.PermissionItem item : selection) {
                    paths.add(item.file);
                }
                sizeCounter.addAndGet(total);
                CommonUtils.postToMain(new Runnable() {
                    @Override
                    public void run() {
                        showPathDialog(paths);
                    }
                });
            }
        });
    }

    /**
     * Casts the host, so the host must be an AnalysisResultDetailActivity; any other host throws
     * ClassCastException.
     */
    protected AnalysisResultDetailActivity getResultActivity() {
        return (AnalysisResultDetailActivity) getHostActivity();
    }

    /**
     * Makes both selection buttons invisible while keeping their layout space. Either one may
     * still be null before bindButtons runs.
     */
    public void hideCountViews() {
        TextView selectButton = this.selectButton;
        if (selectButton != null) {
            selectButton.setVisibility(View.INVISIBLE);
        }
        TextView deleteButton = this.deleteButton;
        if (deleteButton != null) {
            deleteButton.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Adapter callback. The size is passed on to updateViews, which reads counts from the adapter
     * instead of using it.
     */
    @Override
    public void onTotalSizeChanged(long totalSize) {
        updateViews(totalSize);
    }

    /**
     * A row tap is routed to toggleItem for that item.
     */
    @Override
    public void onItemClick(AbsAnalysisResultDetailFrament.PermissionItem item) {
        toggleItem(item, false);
    }

    /**
     * An item for which removeItem gives -1 was not found, so no removal is notified for it. The
     * selection, empty state and footer are refreshed once after the whole batch.
     */
    public void removeItems(Collection<AbsAnalysisResultDetailFrament.PermissionItem> removedItems) {
        for (AbsAnalysisResultDetailFrament.PermissionItem item : removedItems) {
            int position = this.adapter.removeItem(item);
            if (position != -1) {
                this.adapter.notifyItemRemoved(position);
            }
        }
        this.adapter.clearSelection();
        updateEmptyState();
        setEmptyVisible(this.adapter.getItemCount() != 0);
        updateFooter();
    }

    /**
     * Moves selectedFiles into target. A null target, or one isSupportedPath rejects, gives a
     * toast and nothing is moved. The callback reloads the list on the main thread only for result
     * ids 4 and 5.
     */
    public void moveToPath(final FileObject target, boolean sameFileSystem) {
        if (target == null || !isSupportedPath(target.getPath())) {
            ToastUtils.show(getContext(), R.string.operation_not_supported, Toast.LENGTH_SHORT);
            return;
        }
        FileOperations.moveFiles(getHostActivity(), this.selectedFiles, target, false, sameFileSystem, (files, action, id) -> {
            if (id == 5 || id == 4) {
                TaskExecutor.postToMain(new Runnable() {
                    @Override
                    public void run() {
                        setEmptyVisible(false);
                        reloadData();
                    }
                });
            }
        });
    }

    /**
     * emptyView is made visible only when the adapter exists, has items, allows selection and
     * viewMode is not 3. Example: 10 items in viewMode 1 show it, while an empty adapter hides it.
     * In every hidden case the count buttons are also hidden when selection is enabled.
     */
    protected void updateEmptyState() {
        boolean show = false;
        DetailFileListAdapter detailFileListAdapter = this.adapter;
        if (!(detailFileListAdapter == null || detailFileListAdapter.getItemCount() == 0 || !this.adapter.isSelectionEnabled())) {
            int i = this.viewMode;
            getResultActivity();
            if (i != 3) {
                show = true;
            }
        }
        if (show) {
            this.emptyView.setVisibility(View.VISIBLE);
            this.contentView.invalidate();
            return;
        }
        this.emptyView.setVisibility(View.GONE);
        if (isSelectionEnabled()) {
            hideCountViews();
        }
        this.contentView.invalidate();
    }

    /**
     * With selection disabled, both buttons become invisible and nothing else changes. Otherwise
     * both are shown and the first reads deselect-all only when everything is selected.
     * enableButton affects only the second button. Both fields must already be bound, because this
     * branch does not check them for null.
     */
    public void updateSelectButtons(boolean selectedAll, boolean enableButton) {
        if (!isSelectionEnabled()) {
            TextView selectButton = this.selectButton;
            if (selectButton != null) {
                selectButton.setVisibility(View.INVISIBLE);
            }
            TextView deleteButton = this.deleteButton;
            if (deleteButton != null) {
                deleteButton.setVisibility(View.INVISIBLE);
                return;
            }
            return;
        }
        this.selectButton.setVisibility(View.VISIBLE);
        this.deleteButton.setVisibility(View.VISIBLE);
        if (selectedAll) {
            this.selectButton.setText(R.string.deselect_all);
        } else {
            this.selectButton.setText(R.string.select_all);
        }
        this.deleteButton.setEnabled(enableButton);
    }

    /**
     * Selects every item. Does nothing when selection is disabled or the adapter does not exist
     * yet.
     */
    public void checkAllItems() {
        if (isSelectionEnabled()) {
            DetailFileListAdapter detailFileListAdapter = this.adapter;
            if (detailFileListAdapter != null) {
                detailFileListAdapter.selectAll();
            }
        }
    }

    /**
     * Registered here and removed in onDestroy, so the listener lives for the fragment's whole
     * lifetime, not only while its view exists.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ScanResultStore.getInstance().addListener(this.analysisListener);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        ScanResultStore.getInstance().removeListener(this.analysisListener);
    }

    /**
     * TV mode refreshes the existing item range instead of the whole data set. updateViews(0) then
     * resyncs the header, footer and buttons, because loadResult creates every item unselected.
     */
    @Override
    protected void onDataChanged() {
        this.adapter.setItems(this.fileItems);
        if (CommonUtils.isTvMode()) {
            DetailFileListAdapter detailFileListAdapter = this.adapter;
            detailFileListAdapter.notifyItemRangeChanged(0, detailFileListAdapter.getItemCount());
        } else {
            this.adapter.notifyDataSetChanged();
        }
        updateViews(0);
        setEmptyVisible(this.adapter.getItemCount() != 0);
    }

    /**
     * Called by the second button, labelled invert-select. Does nothing without selection enabled
     * or without an adapter.
     */
    public void invertSelection() {
        if (isSelectionEnabled()) {
            DetailFileListAdapter detailFileListAdapter = this.adapter;
            if (detailFileListAdapter != null) {
                detailFileListAdapter.reselectRange();
            }
        }
    }

    /**
     * Also runs after every analysis change, which is why the adapter is null-checked here.
     */
    public void clearSelection() {
        if (isSelectionEnabled()) {
            DetailFileListAdapter detailFileListAdapter = this.adapter;
            if (detailFileListAdapter != null) {
                detailFileListAdapter.deselectAll();
            }
        }
    }

    /**
     * Skipped when the host is gone or finishing. Header and footer show only while at least one
     * item is selected. With items present, the first button's label follows whether all items are
     * selected, and isSelectionContiguous enables the second. Example: 3 of 3 selected gives
     * deselect-all, 2 of 3 gives select-all.
     */
    protected void updateViews(long size) {
        if (getHostActivity() != null && !getHostActivity().isFinishing()) {
            boolean notAllSelected = true;
            boolean visible = this.adapter != null && this.adapter.getSelectedCount() != 0;
            setViewShown(this.headerView, visible);
            setViewShown(this.footerView, visible);
            updateEmptyState();
            if (isSelectionEnabled()) {
                DetailFileListAdapter detailFileListAdapter = this.adapter;
                if (detailFileListAdapter == null || detailFileListAdapter.getItemCount() == 0) {
                    hideCountViews();
                    return;
                }
                if (this.adapter.getItemCount() == this.adapter.getSelectedCount()) {
                    notAllSelected = false;
                }
                updateSelectButtons(!notAllSelected, this.adapter.isSelectionContiguous());
                return;
            }
            hideCountViews();
        }
    }

    /**
     * Step between the delete request and collection; here it goes straight to startCollecting.
     */
    protected void startDeleting(Context context) {
        startCollecting();
    }

    protected void onDeleteAction() {
        prepareSelection();
    }

    /**
     * Every scroll delta is forwarded to onScrolledBy, which does nothing here unless a subclass
     * overrides it.
     */
    @Override
    protected void onViewCreated(View view) {
        super.onViewCreated(view);
        this.recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                onScrolledBy(dx, dy);
            }
        });
    }

    protected void onScrolledBy(int dx, int dy) {
    }

    /**
     * Looks up the result for path, analysisType and category. With no result, fileItems becomes
     * empty and setFileList is not called. A result with a null file list also yields an empty
     * list, but setFileList still receives that null.
     */
    @Override
    protected void loadResult() {
        this.analysisResult = AnalysisCtrl.getAnalysisResult(this.path, this.analysisType, this.category);
        if (this.analysisResult == null) {
            this.fileItems = new ArrayList<>();
            return;
        }
        List<FileObject> filesList = this.analysisResult.getFiles();
        List<AbsAnalysisResultDetailFrament.PermissionItem> list = new ArrayList<>();
        if (filesList != null) {
            for (FileObject file : filesList) {
                AbsAnalysisResultDetailFrament.PermissionItem item = new AbsAnalysisResultDetailFrament.PermissionItem();
                item.selected = false;
                item.file = file;
                list.add(item);
            }
        } else {
            list = new ArrayList<>();
        }
        this.fileItems = list;
        setFileList(filesList);
    }

    /**
     * Back first clears a non-empty selection and is consumed. Only with nothing selected does it
     * fall through to the base handling.
     */
    @Override
    public boolean onBackPressed() {
        if (this.adapter.getSelectedCount() > 0) {
            this.adapter.deselectAll();
            return true;
        }
        return super.onBackPressed();
    }

    /**
     * Wires the two buttons from the host. The first toggles between select-all and clear, and the
     * second, held in deleteButton, inverts the selection.
     */
    @Override
    public void bindButtons(TextView selectBtn, TextView deleteBtn) {
        this.selectButton = selectBtn;
        this.selectButton.setCompoundDrawablesWithIntrinsicBounds(null, getThemeDrawable(R.drawable.analysis_selection_select), null, null);
        this.selectButton.setText(R.string.select_all);
        this.selectButton.setFocusable(true);
        this.deleteButton = deleteBtn;
        this.deleteButton.setCompoundDrawablesWithIntrinsicBounds(null, getThemeDrawable(R.drawable.analysis_selection_invert_selection), null, null);
        this.deleteButton.setText(R.string.invert_select);
        this.deleteButton.setFocusable(true);
        this.selectButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Any unselected item means select all, and only a full selection clears. Example:
                // 3 of 4 selected selects all, 4 of 4 clears.
                if (adapter.getItemCount() != adapter.getSelectedCount()) {
                    checkAllItems();
                } else {
                    clearSelection();
                }
            }
        });
        this.deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                invertSelection();
            }
        });
    }

    /**
     * Every selection guard in this class checks this, so a subclass can switch off the buttons
     * and selection actions by overriding it.
     */
    public boolean isSelectionEnabled() {
        return true;
    }
}
