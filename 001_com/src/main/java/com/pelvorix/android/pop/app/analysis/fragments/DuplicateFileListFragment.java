/*
 * Shows analysis results as groups of files, each group drawn as a header row followed by its
 * member rows, with sorting, filtering and deletion. loadResult reads either a DupFileInfo group
 * list or a CategorizedSummary group map, addDuplicateGroups orders the groups and totals their
 * sizes, and addGroup writes header and member items into one flat list. The totals are posted to
 * the main thread and read back by onTotalSizeChanged to build the "selected/total" summary.
 * reload and onViewCreated disable the sort and refresh buttons, and onDataChanged enables them
 * again once data arrives.
 */
package com.pelvorix.android.pop.app.analysis.fragments;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.pelvorix.android.pop.FexApplication;
import com.pelvorix.android.pop.app.analysis.AnalysisCtrl;
import com.pelvorix.android.pop.utils.FileOperations;
import com.pelvorix.android.pop.utils.ScreenUtils;
import com.pelvorix.android.statistics.StatisticsManager;
import com.pelvorix.android.ui.dialog.AppDialog;
import com.pelvorix.android.ui.theme.ThemeManager;
import com.pelvorix.android.util.CommonUtils;
import com.pelvorix.android.util.PathUtils2;
import com.pelvorix.android.util.TaskExecutor;
import com.pelvorix.fs.FileObject;
import com.pelvorix.fs.util.FileUtils;

import app.core.ActivityHost;
import app.core.CategorizedSummary;
import app.core.DensityUtils;
import app.core.DupFileInfo;
import app.core.ExplorerMenuItem;
import app.core.MenuPopupWindow;
import app.core.PremiumManager;
import app.core.ScanEngine;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class DuplicateFileListFragment extends AnalysisFileListFrament {
    /**
     * Each entry is the lowercased sdcard path joined directly to a folder name, with no separator
     * added here.
     */
    public static List<String> systemDirs = Arrays.asList(PathUtils2.getSdcardPath().toLowerCase() + "android", PathUtils2.getSdcardPath().toLowerCase() + "dcim", PathUtils2.getSdcardPath().toLowerCase() + "pictures");
    private MenuPopupWindow filterPopup;
    private FrameLayout sortLayout;
    /**
     * Totals for every loaded group, written only in the task that addDuplicateGroups posts;
     * onTotalSizeChanged uses them as upper bounds for the selected values.
     */
    private long totalCount;
    private long totalSize;
    private FrameLayout refreshLayout;
    /**
     * Group order: 0 sorts by total group size, 1 by file count; the sort dialog sets it by choice
     * index.
     */
    private int sortMode = 0;
    /**
     * Built during construction, so the filter popup always shows the same item instances.
     */
    private List<ExplorerMenuItem> menuItems = buildMenuItems();

    /**
     * Wraps each group with its 1-based scan position and size, sorts the groups by sortMode, then
     * appends a header and member rows per group to items.
     */
    private void addDuplicateGroups(Collection<List<FileObject>> collection, List<AbsAnalysisResultDetailFrament.PermissionItem> items) {
        ArrayList<DuplicateGroup> groups = new ArrayList<>();
        int index = 0;
        long totalSize = 0;
        int totalCount = 0;
        for (List<FileObject> group : collection) {
            ++index;
            DuplicateGroup activityGroup = new DuplicateGroup();
            activityGroup.files = group;
            for (FileObject fileInfo2 : group) {
                // Negative lengths count as zero, so they can never lower a group's total.
                activityGroup.totalSize += fileInfo2.length() >= 0 ? fileInfo2.length() : 0;
            }
            // The index comes from scan order before sorting, so a header keeps its original
            // number after the groups are reordered.
            activityGroup.index = index;
            groups.add(activityGroup);
            totalSize += activityGroup.totalSize;
            totalCount += activityGroup.files.size();
        }
        // Example with A of 3 files and 10 MB and B of 2 files and 50 MB: mode 0 gives B then A,
        // mode 1 gives A then B; each mode uses the other key only to break ties.
        Collections.sort(groups, (g1, g2) -> {
            if (sortMode == 1) {    //各组文件数和文件大小
                if (g1.files.size() > g2.files.size()) {
                    return -1;
                }
                if (g1.files.size() < g2.files.size()) {
                    return 1;
                }
                return -Long.compare(g1.totalSize, g2.totalSize);
            } else if (sortMode == 0) { //各组文件大小
                if (g1.totalSize > g2.totalSize) {
                    return -1;
                }
                if (g1.totalSize < g2.totalSize) {
                    return 1;
                }
                return -Integer.compare(g1.files.size(), g2.files.size());
            }
            // Any other mode compares as equal, and since Collections.sort is stable the scan
            // order is kept.
            return 0;
        });
        for (DuplicateGroup group : groups) {
            this.addGroup(group.files, items, group.index);
        }
        final long finalTotalSize = totalSize;
        final int finalTotalCount = totalCount;
        // The totals are copied into final locals and assigned inside the posted task, so the
        // fields change on the main thread where the summary is built; the call with 0 shows
        // nothing selected.
        TaskExecutor.postToMain(() -> {
            DuplicateFileListFragment.this.totalSize = finalTotalSize;
            DuplicateFileListFragment.this.totalCount = finalTotalCount;
            DuplicateFileListFragment.this.onTotalSizeChanged(0L);
        });

    }

    /**
     * Appends one header item and then the group's member items, all tagged with the same group
     * index; null or empty groups add nothing.
     */
    private void addGroup(List<FileObject> files, List<AbsAnalysisResultDetailFrament.PermissionItem> items, int group) {
        if (files == null || files.size() == 0)
            return;

        DuplicateFileItem header = new DuplicateFileItem();
        header.isHeader = true;
        header.groupIndex = group;
        header.fileCount = files.size();
        header.members = new ArrayList<>();

        // The header goes in before any member, so it always sits directly above its group in the
        // flat list.
        items.add(header);
        List<AbsAnalysisResultDetailFrament.PermissionItem> infoItems = new ArrayList<>();

        // Starts at the index right after the header, so each member's listPosition is where it
        // lands in scan order.
        int pos = items.size();
        for (FileObject file : files) {
            DuplicateFileItem line = new DuplicateFileItem();
            line.selected = false;
            line.file = file;
            line.groupIndex = group;
            line.listPosition = pos;
            infoItems.add(line);
            header.members.add(line);
            header.groupSize += file.length();
            ++pos;
        }

        // Members are ordered by lastModified ascending, oldest first.
        Collections.sort(infoItems, (f1, f2) -> {
            DuplicateFileItem i1 = (DuplicateFileItem) f1;
            DuplicateFileItem i2 = (DuplicateFileItem) f2;
            if (i1.isHeader) {
                return -1;
            }
            if (i2.isHeader) {
                return 1;
            }
            long t1 = i1.file.lastModified();
            long t2 = i2.file.lastModified();
            return Long.compare(t1, t2);
        });
        //仅显示重复文件,各分组文件大于1
        if (this.analysisType.equals("duplicate")) {
            // For the "duplicate" type a single-file group keeps only its header row; every other
            // type shows all members. header.members and the totals still include that file.
            if (infoItems.size() > 1) {
                items.addAll(infoItems);
            }
        } else {
            items.addAll(infoItems);
        }
        setFileList(files);
    }

    /**
     * Wraps the value in a JSON object under "eventValue"; any failure is swallowed so a logging
     * error never stops a menu action.
     */
    private void logEvent(String eventValue) {
        try {
            JSONObject jSONObject = new JSONObject();
            jSONObject.put("eventValue", eventValue);
            StatisticsManager.getInstance().logEventSafe("as_dup_key", jSONObject);
        } catch (Exception e) {
        }
    }

    /**
     * Builds the popup items: select all, deselect all, a non-clickable row and five sort actions.
     * Every click listener returns true.
     */
    private List<ExplorerMenuItem> buildMenuItems() {
        ArrayList arrayList = new ArrayList();
        ExplorerMenuItem explorerMenuItem = new ExplorerMenuItem(2131233140, 2131820654);
        explorerMenuItem.setClickListener(menuItem -> {
            // Select-all runs only when the adapter exists and has rows; the event is logged
            // either way.
            if (!(DuplicateFileListFragment.this.adapter == null || DuplicateFileListFragment.this.adapter.getItemCount() == 0)) {
                DuplicateFileListFragment.this.adapter.selectAll();
            }
            DuplicateFileListFragment.this.logEvent("as_dup_check_all");
            return true;
        });
        arrayList.add(explorerMenuItem);

        ExplorerMenuItem explorerMenuItem2 = new ExplorerMenuItem(2131233139, 2131820657);
        explorerMenuItem2.setClickListener(menuItem -> {
            if (DuplicateFileListFragment.this.adapter != null) {
                DuplicateFileListFragment.this.adapter.deselectAll();
            }
            DuplicateFileListFragment.this.logEvent("as_dup_check_none");
            return true;
        });
        arrayList.add(explorerMenuItem2);
        // This row cannot be clicked or enabled and is visible only while the premium feature is
        // off.
        ExplorerMenuItem menuItem = new ExplorerMenuItem(null, FexApplication.getInstance().getString(2131821363)) {
            @Override
            public boolean isActionable() {
                return false;
            }
        };
        menuItem.setIconRes(2131232166);
        menuItem.setCallback(new ExplorerMenuItem.MenuCallback() {
            @Override
            public boolean isItemVisible() {
                return !PremiumManager.getInstance().isFeatureEnabled();
            }

            @Override
            public boolean isItemEnabled() {
                return false;
            }

            @Override
            public boolean allowSelection(FileObject target) {
                return true;
            }
        });
        arrayList.add(menuItem);

        ExplorerMenuItem explorerMenuItem3 = new ExplorerMenuItem(2131233157, 2131823294);
        explorerMenuItem3.setClickListener(item -> {
            DuplicateFileListFragment.this.logEvent("as_dup_check_smart");
            // The event is logged before the lock check, so locked clicks are still counted; a
            // locked click just returns without sorting. The four items below follow the same
            // order.
            if (DuplicateFileListFragment.this.isLocked("as_dup_check_smart")) {
                return true;
            }
            if (DuplicateFileListFragment.this.adapter != null && DuplicateFileListFragment.this.adapter.getItemCount() != 0) {
                DuplicateFileListFragment.this.adapter.sortByModifiedTime();
            }
            return true;
        });
        arrayList.add(explorerMenuItem3);
        ExplorerMenuItem explorerMenuItem4 = new ExplorerMenuItem(2131233153, 2131822068);
        explorerMenuItem4.setClickListener(item -> {
            DuplicateFileListFragment.this.logEvent("as_dup_check_new");
            if (DuplicateFileListFragment.this.isLocked("as_dup_check_new")) {
                return true;
            }
            if (DuplicateFileListFragment.this.adapter != null && DuplicateFileListFragment.this.adapter.getItemCount() != 0) {
                DuplicateFileListFragment.this.adapter.sortByModifiedDesc();
            }
            return true;
        });
        arrayList.add(explorerMenuItem4);
        ExplorerMenuItem explorerMenuItem5 = new ExplorerMenuItem(2131233155, 2131822524);
        explorerMenuItem5.setClickListener(item -> {
            DuplicateFileListFragment.this.logEvent("as_dup_check_old");
            if (DuplicateFileListFragment.this.isLocked("as_dup_check_old")) {
                return true;
            }
            if (DuplicateFileListFragment.this.adapter != null && DuplicateFileListFragment.this.adapter.getItemCount() != 0) {
                DuplicateFileListFragment.this.adapter.sortByModifiedAsc();
            }
            return true;
        });
        arrayList.add(explorerMenuItem5);
        ExplorerMenuItem explorerMenuItem6 = new ExplorerMenuItem(2131233152, 2131822165);
        explorerMenuItem6.setClickListener(item -> {
            DuplicateFileListFragment.this.logEvent("as_dup_check_long");
            if (DuplicateFileListFragment.this.isLocked("as_dup_check_long")) {
                return true;
            }
            if (DuplicateFileListFragment.this.adapter != null && DuplicateFileListFragment.this.adapter.getItemCount() != 0) {
                DuplicateFileListFragment.this.adapter.sortByExtensionAsc();
            }
            return true;
        });
        arrayList.add(explorerMenuItem6);
        ExplorerMenuItem explorerMenuItem7 = new ExplorerMenuItem(2131233156, 2131823288);
        explorerMenuItem7.setClickListener(item -> {
            DuplicateFileListFragment.this.logEvent("as_dup_check_short");
            if (DuplicateFileListFragment.this.isLocked("as_dup_check_short")) {
                return true;
            }
            if (DuplicateFileListFragment.this.adapter != null && DuplicateFileListFragment.this.adapter.getItemCount() != 0) {
                DuplicateFileListFragment.this.adapter.sortByExtensionDesc();
            }
            return true;
        });
        arrayList.add(explorerMenuItem7);
        return arrayList;
    }

    /**
     * Returns true whenever PremiumManager reports the feature as not enabled, whatever the
     * argument.
     */
    private boolean isLocked(String str) {
        if (PremiumManager.getInstance().isFeatureEnabled()) {
            return false;
        }
        return true;
    }

    /**
     * Both buttons stay disabled until onDataChanged runs for the new data.
     */
    @Override
    protected void reload() {
        super.reload();
        setButtonEnabled(this.sortLayout, false);
        setButtonEnabled(this.refreshLayout, false);
    }

    @Override
    protected void initDecoration() {
        this.recyclerView.addItemDecoration(new DividerDecoration2(this.requireActivity()));
    }

    @Override
    public boolean isSelectionEnabled() {
        return false;
    }

    /**
     * Only the "duplicate" type uses its own confirmation flow; other types use the superclass
     * behaviour.
     */
    @Override
    protected void deleteSelected(final Collection<AbsAnalysisResultDetailFrament.PermissionItem> collection, final List<FileObject> list) {
        if ("duplicate".equals(this.analysisType)) {
            // True when the selected count equals the adapter's item count; only then does the
            // dialog get the extra message.
            final boolean b = this.adapter.getItemCount() == this.adapter.getSelectedCount();
            // Deletion, row removal and the all-selected statistic all happen in the confirmation
            // callback, so nothing changes if the user cancels.
            FileOperations.confirmDelete((ActivityHost) this.getHostActivity(), list, b ? this.getString(2131821254) : null, null, files -> {
                ScanEngine.getInstance().deleteFiles(files, this.deleteListener);
                DuplicateFileListFragment.this.removeItems(collection);
                StatisticsManager.getInstance().logEventValue("as_dup_del_all", String.valueOf(b));
            });
        } else {
            super.deleteSelected(collection, list);
        }
    }

    /**
     * Builds the summary as the count label with "selected/total" followed by the size label with
     * "selected size/total size".
     */
    @Override
    public void onTotalSizeChanged(long totalSize) {
        super.onTotalSizeChanged(totalSize);
        // The selected size is capped at the group total; with a total of 8 MB, a value of 9 MB is
        // shown as 8 MB.
        if (totalSize > this.totalSize) {
            totalSize = this.totalSize;
        }
        // A missing adapter counts as nothing selected; a selected count of 5 with totalCount 4 is
        // shown as 4/4.
        long selectedCount = (this.adapter == null) ? 0L : this.adapter.getSelectedCount();
        if (selectedCount > this.totalCount) {
            selectedCount = this.totalCount;
        }
        final String sizeLabel = FexApplication.getInstance().getString(2131821306);
        final String selectedSizeText = FileUtils.formatSize(totalSize);
        final String totalSizeText = FileUtils.formatSize(this.totalSize);
        final String countLabel = FexApplication.getInstance().getString(2131821305);
        final StringBuilder sb = new StringBuilder();
        sb.append(countLabel);
        sb.append(": ");
        sb.append(selectedCount);
        sb.append("/");
        sb.append(this.totalCount);
        final String sizeText = sizeLabel + ": " + selectedSizeText + "/" + totalSizeText;
        final String countText = sb.toString();
        final StringBuilder summary = new StringBuilder();
        summary.append(countText);
        summary.append("  ");
        summary.append(sizeText);
        this.setSummaryText(summary.toString());
    }

    /**
     * Removes each given item from the adapter and notifies only the positions it found, then
     * clears the selection and refreshes the empty state and footer.
     */
    @Override
    public void removeItems(final Collection<AbsAnalysisResultDetailFrament.PermissionItem> collection) {
        resetSelection();
        for (final AbsAnalysisResultDetailFrament.PermissionItem permissionItem : collection) {
            final int removeItem = this.adapter.removeItem(permissionItem);
            // removeItem returns -1 for items not in the adapter, and those are skipped.
            if (removeItem != -1) {
                this.adapter.notifyItemRemoved(removeItem);
            }
        }
        this.adapter.clearSelection();
        this.updateEmptyState();
        this.setEmptyVisible(this.adapter.getItemCount() != 0);
        updateFooter();
    }

    /**
     * Refreshes the summary with nothing selected and enables the buttons that reload and
     * onViewCreated disabled.
     */
    @Override
    protected void onDataChanged() {
        super.onDataChanged();
        this.onTotalSizeChanged(0L);
        setButtonEnabled(this.refreshLayout, true);
        setButtonEnabled(this.sortLayout, true);
    }

    /**
     * Wires the sort button, which opens a two-choice dialog, and the refresh button, which
     * reloads with the current order.
     */
    @Override
    protected void onViewCreated(final View view) {
        super.onViewCreated(view);
        this.sortLayout = view.findViewById(2131296440);
        setButtonIcon(this.sortLayout, 2131233250);
        this.sortLayout.setOnClickListener(view2 -> {
            // The two labels map to sortMode 0 and 1 by their position in this array.
            final String[] array = new String[2];
            array[0] = this.getString(2131823302);
            array[1] = this.getString(2131821305);

            final AppDialog.Builder builder = new AppDialog.Builder(this.requireContext());
            builder.setTitle(2131820663);
            builder.setSingleChoiceItems(array, this.sortMode, (dialogInterface, b) -> {
                // Choosing the mode already in use does nothing and leaves the dialog open.
                if (sortMode == b) {
                    return;
                }
                sortMode = b;
                dialogInterface.dismiss();
                // The rows and selection are cleared before reload so loadResult can rebuild the
                // groups in the new order.
                this.adapter.clearItems();
                this.resetSelection();
                this.reload();
            });
            builder.show().setCanceledOnTouchOutside(true);
        });
        this.sortLayout.setVisibility(View.VISIBLE);
        this.refreshLayout = view.findViewById(2131296439);
        // Refresh does the same clear and reload as the sort dialog but keeps sortMode.
        this.refreshLayout.setOnClickListener(view2 -> {
            this.logEvent("as_dup_refresh");
            this.adapter.clearItems();
            this.resetSelection();
            this.reload();
        });
        setButtonIcon(this.refreshLayout, 2131233224);
        updateButtonStyle();
        this.refreshLayout.setVisibility(View.VISIBLE);
        // The buttons start disabled and are enabled by onDataChanged once data has loaded.
        setButtonEnabled(this.sortLayout, false);
        setButtonEnabled(this.refreshLayout, false);
    }

    /**
     * Clears the summary and fetches the result again; duplicate groups and categorised maps
     * become grouped rows, and any other result type is handled by the superclass.
     */
    @Override
    protected void loadResult() {
        // The summary is cleared through the main thread so the old text is gone while loading.
        CommonUtils.postToMain(() -> DuplicateFileListFragment.this.setSummaryText(""));
        this.analysisResult = AnalysisCtrl.getAnalysisResult(this.path, this.analysisType, this.category);
        // With no result, the rows become an empty list and the totals keep their earlier values.
        if (this.analysisResult == null) {
            this.fileItems = new ArrayList<>();
            return;
        }
        List<AbsAnalysisResultDetailFrament.PermissionItem> items = new ArrayList<>();
        if (this.analysisResult instanceof DupFileInfo) {

            List<List<FileObject>> result = ((DupFileInfo) this.analysisResult).getGroups();
            if (result != null) {
                this.addDuplicateGroups(result, items);
            }
            this.fileItems = items;
        } else if (this.analysisResult instanceof CategorizedSummary) {
            // The map's values are taken as groups in its iteration order before sorting.
            Map<String, List<FileObject>> result = ((CategorizedSummary) this.analysisResult).getGroupMap();
            if (result != null) {
                this.addDuplicateGroups(result.values(), items);
            }
            this.fileItems = items;
        } else {
            // Other result types fall back to the superclass loading and do not set the totals
            // used by the summary.
            super.loadResult();
        }
    }

    /**
     * Hides the first control and turns the second into the button that opens the filter menu.
     */
    @Override
    public void bindButtons(TextView controls, TextView controls2) {
        controls.setVisibility(View.GONE);
        controls2.setVisibility(View.VISIBLE);
        controls2.setText(2131823295);
        controls2.setCompoundDrawablesWithIntrinsicBounds(null, ThemeManager.getInstance().getDefaultTintedDrawable(2131232081), null, null);
        controls2.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(final View view) {
                        // A popup that is already showing is not opened a second time.
                        if (filterPopup != null && filterPopup.isShowing()) {
                            return;
                        }
                        // A new popup is built on each opening, with a portrait-orientation flag
                        // and a 55 dp value.
                        filterPopup = new MenuPopupWindow(requireContext(),
                                getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT,
                                ScreenUtils.dpToPx(55.0f)) {
                            @Override
                            public void onDismissed() {
                            }
                        };

                        filterPopup.show(DuplicateFileListFragment.this.menuItems);
                    }
                }
        );
    }

    /**
     * One row type for both roles: headers carry fileCount, groupSize and members, and member rows
     * carry file and listPosition. expanded starts true and affects where dividers are drawn.
     */
    public static class DuplicateFileItem extends AbsAnalysisResultDetailFrament.PermissionItem {
        public boolean isHeader = false;
        public int groupIndex;
        public int listPosition;
        public boolean expanded = true;
        public int fileCount;
        public long groupSize;
        public List<DuplicateFileItem> members;
    }

    /**
     * Draws a 1 dp coloured line below rows, but not below expanded headers or the last member of
     * a group.
     */
    class DividerDecoration2 extends RecyclerView.ItemDecoration {
        private Drawable divider;
        private int dividerHeight;

        DividerDecoration2(final Context context) {
            this.divider = new ColorDrawable(context.getResources().getColor(2131099707));
            this.dividerHeight = DensityUtils.dpToPx(context, 1.0f);
        }

        /**
         * Casts the adapter item at this position; onDraw handles the null case.
         */
        private DuplicateFileItem getItemAt(final int n) {
            return (DuplicateFileItem) DuplicateFileListFragment.this.adapter.getItem(n);
        }

        @Override
        public void getItemOffsets(@NonNull final Rect rect, @NonNull final View view, @NonNull final RecyclerView recyclerView, @NonNull final RecyclerView.State state) {
            // Every row reserves room for the divider at its bottom, whether or not a line is
            // drawn there.
            rect.set(0, 0, 0, this.dividerHeight);
        }

        /**
         * Example with an expanded header, rows a and b, then a second header: no line under the
         * first header, a line under a, none under b.
         */
        @Override
        public void onDraw(@NonNull final Canvas canvas, @NonNull final RecyclerView recyclerView, @NonNull final RecyclerView.State state) {
            final int n = recyclerView.getPaddingLeft();
            final int n2 = recyclerView.getWidth() - recyclerView.getPaddingRight();
            for (int childCount = recyclerView.getChildCount(), i = 0; i < childCount; ++i) {
                final View child = recyclerView.getChildAt(i);
                final int childAdapterPosition = recyclerView.getChildAdapterPosition(child);
                final DuplicateFileItem itemAt = this.getItemAt(childAdapterPosition);
                // An expanded header gets no line; other rows, and collapsed headers, go on to the
                // check below.
                if (itemAt == null || !itemAt.isHeader || !itemAt.expanded) {
                    if (childAdapterPosition < DuplicateFileListFragment.this.adapter.getItemCount()) {
                        // A row directly followed by a header gets no line, so groups are not
                        // separated by an extra divider.
                        final DuplicateFileItem itemAt2 = this.getItemAt(childAdapterPosition + 1);
                        if (itemAt2 != null && itemAt2.isHeader) {
                            continue;
                        }
                    }
                    // The line starts at the child's bottom plus its bottom margin and spans the
                    // padded width.
                    final int n3 = ((RecyclerView.LayoutParams) child.getLayoutParams()).bottomMargin + child.getBottom();
                    this.divider.setBounds(n, n3, n2, this.dividerHeight + n3);
                    this.divider.draw(canvas);
                }
            }
        }
    }

    /**
     * Holds one group while sorting: its 1-based scan index, its files and the sum of their
     * non-negative lengths.
     */
    private static class DuplicateGroup {
        int index;
        List<FileObject> files;
        long totalSize = 0L;
        DuplicateGroup() {
            this.files = new ArrayList<>();
        }
    }
}
