/*
 * Shows grouped analysis results, such as duplicate sets, as one flat list in which each row
 * carries its group's index. loadResult walks the groups of a DupFileInfo, or the map values of a
 * CategorizedSummary, and collectGroup turns each group's files into DuplicateItem rows.
 * DuplicateDivider reads those indices to put a wide gap between groups and a thin one inside
 * them. removeItems refreshes the rows beside each removed one so those gaps are recomputed.
 * Deleting in the duplicate analysis also logs whether the whole list was selected.
 */
package com.pelvorix.android.pop.app.analysis.fragments;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import app.core.ActivityHost;
import app.core.CategorizedSummary;
import app.core.DensityUtils;
import app.core.DupFileInfo;
import app.core.ScanEngine;

import com.pelvorix.android.pop.R;
import com.pelvorix.android.pop.app.analysis.AnalysisCtrl;
import com.pelvorix.android.pop.utils.FileOperations;
import com.pelvorix.android.statistics.StatisticsManager;
import com.pelvorix.fs.FileObject;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

public class AnalysisRedundancyFragment extends AnalysisFileListFrament {

    /**
     * Spaces the rows and paints the gray background into each gap. The gap reserved in
     * getItemOffsets and the gap painted in onDraw are computed the same way, so the two must stay
     * in step.
     */
    class DuplicateDivider extends RecyclerView.ItemDecoration {
        private Drawable background;
        private Drawable divider;
        /**
         * In dp; converted once to pixels as smallSpacing in the constructor.
         */
        private int dividerHeight = 1;
        private int smallSpacing;
        private int largeSpacing;
        /**
         * When true, the first row also gets a gap above it. It starts false and nothing in this
         * class sets it.
         */
        private boolean showTopDivider = false;


        public DuplicateDivider(Context context) {
            this.background = new ColorDrawable(context.getResources().getColor(R.color.background_gray));
            // One drawable is used for painting, so every gap is filled with background_gray.
            this.divider = this.background;
            this.smallSpacing = DensityUtils.dpToPx(context, this.dividerHeight);
            this.largeSpacing = AnalysisRedundancyFragment.this.getResources().getDimensionPixelOffset(2131165361);
        }

        /**
         * Casts whatever the adapter returns, so rows read here must be DuplicateItem instances to
         * have a groupIndex.
         */
        private DuplicateItem getItemAt(int position) {
            return (DuplicateItem) AnalysisRedundancyFragment.this.adapter.getItem(position);
        }

        // A larger gap separates the last item of a group from the next group.
        private boolean isGroupBoundary(int position) {
            // Negative positions, such as RecyclerView.NO_POSITION for a view being removed, are
            // never boundaries.
            if (position < 0) {
                return false;
            }
            DuplicateItem current = getItemAt(position);
            // Example: for rows in groups 0, 0, 1, position 0 is not a boundary and position 1 is.
            // Position 2 is not a boundary when the lookup past the end gives null.
            DuplicateItem next = getItemAt(position + 1);
            if (current == null || next == null || current.groupIndex == next.groupIndex) {
                return false;
            }
            return true;
        }

        /**
         * Reserves the gap below each row: large after a group's last row, small otherwise. The
         * first row gets the same gap above it only with showTopDivider.
         */
        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            int height;
            int pos = parent.getChildAdapterPosition(view);
            if (isGroupBoundary(pos)) {
                height = this.largeSpacing;
            } else {
                height = this.smallSpacing;
            }
            if (this.showTopDivider && pos == 0) {
                outRect.set(0, height, 0, height);
            } else {
                outRect.set(0, 0, 0, height);
            }
        }

        /**
         * Paints a strip of the gap height under each visible child, from below its bottom margin
         * and across the padded width, matching the offsets above.
         */
        @Override
        public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
            int left = parent.getPaddingLeft();
            int right = parent.getWidth() - parent.getPaddingRight();
            int childCount = parent.getChildCount();
            for (int i = 0; i < childCount; i++) {
                View child = parent.getChildAt(i);
                int position = parent.getChildAdapterPosition(child);
                int height = this.smallSpacing;
                if (isGroupBoundary(position)) {
                    height = this.largeSpacing;
                }
                if (this.showTopDivider && i == 0) {
                    this.divider.setBounds(left, child.getTop() - height, right, child.getTop());
                    this.divider.draw(c);
                }
                int bottom = ((RecyclerView.LayoutParams) child.getLayoutParams()).bottomMargin + child.getBottom();
                this.divider.setBounds(left, bottom, right, bottom + height);
                this.divider.draw(c);
            }
        }
    }

    /**
     * groupIndex is the order number of the row's group in the loaded result. Only equality
     * between neighbouring rows is used.
     */
    class DuplicateItem extends AbsAnalysisResultDetailFrament.PermissionItem {
        public int groupIndex;

    }

    private DuplicateDivider itemDecoration;

    /**
     * Wraps one group's files as unselected rows sharing groupIndex; null or empty groups add
     * nothing. setFileList is called for each non-empty group, even when its rows are dropped.
     */
    private void collectGroup(List<FileObject> filesList, List<AbsAnalysisResultDetailFrament.PermissionItem> permissionItemList, int groupIndex) {
        if (filesList != null && filesList.size() != 0) {
            List<AbsAnalysisResultDetailFrament.PermissionItem> list = new ArrayList<>();
            for (FileObject file : filesList) {
                DuplicateItem item = new DuplicateItem();
                item.selected = false;
                item.file = file;
                item.groupIndex = groupIndex;
                list.add(item);
            }
            // Duplicate groups with a single remaining file are not shown.
            if (this.analysisType.equals("duplicate")) {
                if (list.size() > 1) {
                    permissionItemList.addAll(list);
                }
            } else {
                permissionItemList.addAll(list);
            }
            setFileList(filesList);
        }
    }

    /**
     * Needs the adapter's rows to be DuplicateItem, because the divider reads groupIndex from
     * them.
     */
    @Override
    protected void initDecoration() {
        this.itemDecoration = new DuplicateDivider(getHostActivity());
        this.recyclerView.addItemDecoration(this.itemDecoration);
    }

    /**
     * For the duplicate analysis this repeats the base confirm-and-delete flow and, after
     * confirmation, also logs whether all rows were selected. Every other type uses the base
     * version unchanged.
     */
    @Override
    protected void deleteSelected(final Collection<AbsAnalysisResultDetailFrament.PermissionItem> removed, List<FileObject> paths) {
        if ("duplicate".equals(this.analysisType)) {
            final boolean allSelected = this.adapter.getItemCount() == this.adapter.getSelectedCount();
            FileOperations.confirmDelete((ActivityHost) getHostActivity(), paths, allSelected ? getString(R.string.delete_all_files) : null, null, new FileOperations.OperationCallback() {
                @Override
                public void onConfirmed(List<FileObject> files) {
                    ScanEngine.getInstance().deleteFiles(files, deleteListener);
                    AnalysisRedundancyFragment.this.removeItems(removed);
                    StatisticsManager.getInstance().logEventValue("as_dup_del_all", String.valueOf(allSelected));
                }
            });
            return;
        }
        super.deleteSelected(removed, paths);
    }

    /**
     * Unlike the base version, this resets the selection first. For each removed row it also
     * refreshes the rows before and after, so their gaps reflect their new neighbours. Example:
     * removing position 3 of 6 marks 2 as changed, 3 as removed, and 4 as changed since 4 is below
     * the new count of 5.
     */
    @Override
    public void removeItems(Collection<AbsAnalysisResultDetailFrament.PermissionItem> removedItems) {
        resetSelection();
        for (AbsAnalysisResultDetailFrament.PermissionItem item : removedItems) {
            int position = this.adapter.removeItem(item);
            if (position != -1) {
                int upPos = position - 1;
                int downPos = position + 1;
                if (upPos >= 0) {
                    this.adapter.notifyItemChanged(upPos);
                }
                this.adapter.notifyItemRemoved(position);
                if (downPos < this.adapter.getItemCount()) {
                    this.adapter.notifyItemChanged(downPos);
                }
            }
        }
        this.adapter.clearSelection();
        updateEmptyState();
        setEmptyVisible(this.adapter.getItemCount() != 0);
        updateFooter();
    }

    /**
     * Both group sources are flattened into fileItems. Any other result type falls back to the
     * base one-file-per-row loading.
     */
    @Override
    protected void loadResult() {
        this.analysisResult = AnalysisCtrl.getAnalysisResult(this.path, this.analysisType, this.category);
        if (this.analysisResult == null) {
            this.fileItems = new ArrayList<>();
            return;
        }
        List<AbsAnalysisResultDetailFrament.PermissionItem> list = new ArrayList<>();
        if (this.analysisResult instanceof DupFileInfo) {
            List<List<FileObject>> duplicateFiles = ((DupFileInfo) this.analysisResult).getGroups();
            int groupIndex = 0;
            if (duplicateFiles != null) {
                for (List<FileObject> filesList : duplicateFiles) {
                    if (filesList != null && filesList.size() != 0) {
                        collectGroup(filesList, list, groupIndex);
                        // The index advances for every non-empty group, including a duplicate
                        // group that collectGroup drops, so numbers can skip. Example: groups of
                        // sizes 2, 1, 3 give rows numbered 0, 0, 2, 2, 2. Boundaries only compare
                        // neighbours, so the gaps are unaffected.
                        groupIndex++;
                    }
                }
            }
            this.fileItems = list;
        } else if (this.analysisResult instanceof CategorizedSummary) {
            Map<String, List<FileObject>> mediaFiles = ((CategorizedSummary) this.analysisResult).getGroupMap();
            int groupIndex2 = 0;
            if (mediaFiles != null) {
                // Groups appear in the map's key iteration order.
                for (String key : mediaFiles.keySet()) {
                    List<FileObject> filesList2 = mediaFiles.get(key);
                    if (filesList2 != null && filesList2.size() != 0) {
                        collectGroup(filesList2, list, groupIndex2);
                        groupIndex2++;
                    }
                }
            }
            this.fileItems = list;
        } else {
            super.loadResult();
        }
    }

    @Override
    public boolean isSelectionEnabled() {
        return true;
    }
}
