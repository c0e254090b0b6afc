/*
 * Shows scan results as a two-level tree flattened into one RecyclerView list. Roots come in
 * through addRootItem and sit in both rootNodes and visibleNodes. Expanding a root inserts one
 * node per child right after it and renumbers the rows below; collapsing removes those nodes
 * again. Selection state lives on the CleanItem objects: group and item checkboxes change it, then
 * hand the count back to the CleanerController. Rows slide in from the right as they attach, until
 * the first batch of animations has finished.
 */
package com.pelvorix.android.pop.app.cleaner;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.view.ViewCompat;
import androidx.core.view.ViewPropertyAnimatorCompat;
import androidx.core.view.ViewPropertyAnimatorListener;
import androidx.recyclerview.widget.RecyclerView;

import com.pelvorix.android.pop.app.cleaner.viewholder.ScanResultGroupViewHolder;
import com.pelvorix.android.pop.app.cleaner.viewholder.ScanResultItemViewHolder;
import com.pelvorix.android.pop.utils.AppUtils;
import com.pelvorix.android.ui.dialog.AppDetailDialog;
import com.pelvorix.android.ui.dialog.AppDialog;
import com.pelvorix.android.ui.dialog.FileInfoDialog;
import com.pelvorix.android.ui.theme.ThemeManager;
import com.pelvorix.android.util.Logger;
import com.pelvorix.android.view.CleanerController;
import com.pelvorix.fs.FileType;
import com.pelvorix.fs.util.FileUtils;

import app.core.ApkFileEntry;
import app.core.CleanItem;

import java.util.ArrayList;
import java.util.List;

public class ScanResultAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Flat list the RecyclerView shows; each node's position field is meant to equal its index
     * here, and expandNode and collapseNode renumber to keep it so.
     */
    private ArrayList<ScanResultNode> visibleNodes;
    /**
     * Top-level nodes in insertion order; expanding or collapsing never changes this list.
     */
    private ArrayList<ScanResultNode> rootNodes;
    private Context context;
    private CleanerController controller;

    public ScanResultAdapter(Context context, CleanerController controller) {
        this.context = context;
        this.controller = controller;

        visibleNodes = new ArrayList<ScanResultNode>();
        rootNodes = new ArrayList<ScanResultNode>();
    }

    /**
     * Tri-state for a group: any child at state 1 returns 1 at once, otherwise children at 2 are
     * counted: none gives 0, all give 2, some give 1. Example: states 2, 2, 0 give 2 of 3 checked,
     * so 1. Null children give 0, and an empty list also gives 0. The children list is locked
     * while it is counted.
     */
    private int getCheckState(CleanItem group) {
        if (group.getChildren() == null) {
            return 0;
        }
        synchronized (group.getChildren()) {
            int totalCount = group.getChildren().size();
            int checkedCount = 0;
            for (CleanItem item : group.getChildren()) {
                if (item.getSelectionState() == 2) {
                    checkedCount++;
                } else if (item.getSelectionState() == 1) {
                    return 1;
                }
            }
            if (checkedCount == 0) {
                return 0;
            } else if (checkedCount == totalCount) {
                return 2;
            } else {
                return 1;
            }
        }
    }


    /**
     * Caller sets position; a node without a parent is a root.
     */
    private ScanResultNode createNode(CleanItem item, ScanResultNode parent) {
        ScanResultNode node = new ScanResultNode();
        node.item = item;
        if (parent == null) {
            node.isRoot = true;
        } else {
            node.isRoot = false;
        }
        node.parent = parent;
        return node;
    }

    /**
     * Types 1 and 2 open app details for the item's installed package; types 3 to 8 show file info
     * for its path with "open with" hidden; any other type does nothing. If the package lookup
     * fails, no dialog appears.
     */
    private void openItem(CleanItem node) {
        String path = node.getPath();
        switch (node.getType()) {
            case 1:
            case 2: {
                ApkFileEntry entry = getAppEntry(node);
                if (entry == null) {
                    return;
                }
                AppDetailDialog dlg = new AppDetailDialog((Activity)context, entry);
                dlg.showDetails();
                break;
            }
            case 3:
            case 4:
            case 5:
            case 6:
            case 7:
            case 8:
                FileInfoDialog dlg = new FileInfoDialog((Activity)context, path, true);
                dlg.setHideOpenWith(true);
                dlg.show();
                break;
        }
    }

    /**
     * The count comes from the controller itself, not from the adapter's nodes.
     */
    private void refreshSelection() {
        controller.updateSelection(controller.getSelectedCount());
    }

    /**
     * On confirm, single selects the whole group through selectNode; otherwise the one item is
     * toggled and its row and each ancestor row are refreshed. The negative button does nothing.
     * hasShownWarning is set as soon as the dialog shows, whatever the answer, so it appears at
     * most once per adapter.
     */
    private void showDeleteConfirm(final ScanResultNode node, final boolean single) {
        final CleanItem item = node.item;
        AppDialog.Builder builder = new AppDialog.Builder(context);
        builder.setTitle(context.getString(2131822212));
        builder.setMessage(context.getString(2131821113));
        builder.setPositiveButton(2131821195, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
                if (single) {
                    selectNode(node);
                } else {
                    item.toggle();
                    ScanResultNode n = node.parent;
                    // Walks up the parents so each group checkbox recomputes its tri-state;
                    // ancestors that are not visible are skipped by notifyNodeChanged.
                    while (n != null) {
                        notifyNodeChanged(n);
                        n = n.parent;
                    }
                    notifyNodeChanged(node);
                }
                refreshSelection();
            }
        });

        builder.setNegativeButton(2131821188, null);
        builder.show();
        hasShownWarning = true;
    }

    /**
     * When expanded, each child node is cleared and its row refreshed by its stored position. When
     * collapsed there are no child rows, so the CleanItem children are cleared directly. The group
     * row is refreshed in both cases.
     */
    private void deselectNode(final ScanResultNode node) {
        if (node.expanded) {
            for (ScanResultNode s : node.children) {
                CleanItem item = s.item;
                if (item.getSelectionState() != 0) {
                    item.setSelectionState(0);
                    notifyItemChanged(s.position);
                }
            }
        } else {
            for (CleanItem s : node.item.getChildren()) {
                if (s.getSelectionState() != 0) {
                    s.setSelectionState(0);
                }
            }
        }
        notifyItemChanged(node.position);

    }

    /**
     * Looks up the current index instead of relying on node.position, and does nothing for nodes
     * not on screen.
     */
    private void notifyNodeChanged(final ScanResultNode node) {
        int pos = visibleNodes.indexOf(node);
        if (pos >= 0) {
            notifyItemChanged(pos);
        }
    }

    /**
     * setExpanded receives the inverse of node.expanded. headerView is hidden when the group is
     * expanded, or when it is collapsed and is the last row.
     */
    private void bindGroupHolder(ScanResultGroupViewHolder holder, final ScanResultNode node, final int pos) {
        CleanItem item = node.item;
        holder.titleView.setText(item.getTitle());
        holder.subtitleView.setText(FileUtils.formatSize(item.getSize()));
        holder.groupCheckBox.setChecked(getCheckState(item));
        if (node.expanded) {
            holder.setExpanded(false);
            holder.headerView.setVisibility(View.INVISIBLE);
        } else {
            holder.setExpanded(true);
            if (pos != getItemCount() - 1) {
                holder.headerView.setVisibility(View.VISIBLE);
            } else {
                holder.headerView.setVisibility(View.INVISIBLE);
            }
        }

        // dividerView is the group's selection target. If every child reports isChecked, the group
        // is deselected; otherwise it is selected, except that a type 5 group goes through the
        // confirm dialog until the warning has shown once.
        holder.dividerView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CleanItem item = node.item;
                if(item.getChildren().size() == 0){
                    return;
                }
                if (countSelectedChildren(item) == item.getChildren().size()) {
                    // select --> unselect
                    deselectNode(node);
                } else {
                    if(item.getType() == 5 && !hasShownWarning){
                        showDeleteConfirm(node, true);
                    } else {
                        // unselected or partly selected --> select
                        selectNode(node);
                    }
                }
                refreshSelection();
            }
        });
    }

    /**
     * sizeView is shown only for statuses 1 and 2. Statuses 1 to 9 each set their own countView
     * label; any other status hides both views.
     */
    private void bindItemHolder(final ScanResultItemViewHolder holder, final ScanResultNode node, int pos) {
        CleanItem item = node.item;
        holder.titleView.setText(item.getTitle());
        holder.dateView.setText(FileUtils.formatSize(item.getSize()));
        node.item.loadIcon(holder.iconView);

        Logger.e("test", "status  " + pos + " : " + item.getStatus());
        if (item.getStatus() == 1) {
            holder.sizeView.setVisibility(View.VISIBLE);
            holder.countView.setText(2131821118);
            holder.countView.setVisibility(View.VISIBLE);
        } else if (item.getStatus() == 2) {
            holder.sizeView.setVisibility(View.VISIBLE);
            holder.countView.setText(2131821125);
            holder.countView.setVisibility(View.VISIBLE);
        } else if (item.getStatus() == 3) {
            holder.sizeView.setVisibility(View.GONE);
            holder.countView.setText(2131821121);
            holder.countView.setVisibility(View.VISIBLE);
        } else if (item.getStatus() == 4) {
            holder.sizeView.setVisibility(View.GONE);
            holder.countView.setText(2131821124);
            holder.countView.setVisibility(View.VISIBLE);
        } else if (item.getStatus() == 8) {
            holder.sizeView.setVisibility(View.GONE);
            holder.countView.setText(2131821117);
            holder.countView.setVisibility(View.VISIBLE);
        } else if (item.getStatus() == 5) {
            holder.sizeView.setVisibility(View.GONE);
            holder.countView.setText(2131821119);
            holder.countView.setVisibility(View.VISIBLE);
        } else if (item.getStatus() == 6) {
            holder.sizeView.setVisibility(View.GONE);
            holder.countView.setText(2131821120);
            holder.countView.setVisibility(View.VISIBLE);
        } else if (item.getStatus() == 7) {
            holder.sizeView.setVisibility(View.GONE);
            holder.countView.setText(2131821123);
            holder.countView.setVisibility(View.VISIBLE);
        } else if (item.getStatus() == 9) {
            holder.sizeView.setVisibility(View.GONE);
            holder.countView.setText(2131821122);
            holder.countView.setVisibility(View.VISIBLE);
        } else {
            holder.sizeView.setVisibility(View.GONE);
            holder.countView.setVisibility(View.GONE);
        }


        // Any state other than 1 or 2 maps to 0, so unknown values show as unchecked.
        int state = item.getSelectionState();
        int checkState;
        switch (state) {
            case 0:
            default:
                checkState = 0;
                break;
            case 1:
                checkState = 1;
                break;
            case 2:
                checkState = 2;
                break;
        }

        holder.checkBox.setChecked(checkState);
        // Toggles only this item, then refreshes the ancestor rows so group tri-states follow; a
        // type 5 item asks first, until the warning has shown once.
        holder.checkContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CleanItem item = node.item;
                if(item.getType() == 5 && !hasShownWarning){
                    showDeleteConfirm(node, false);
                } else {
                    item.toggle();
                    ScanResultNode n = node.parent;
                    while (n != null) {
                        notifyNodeChanged(n);
                        n = n.parent;
                    }
                    notifyNodeChanged(node);
                }
                refreshSelection();
            }
        });
    }

    /**
     * Mirror of deselectNode, setting state 2 on visible child rows or directly on the CleanItem
     * children.
     */
    private void selectNode(final ScanResultNode node){
        if (node.expanded) {
            for (ScanResultNode s : node.children) {
                CleanItem item = s.item;
                if (item.getSelectionState() != 2) {
                    item.setSelectionState(2);
                    notifyItemChanged(s.position);
                }
            }
        } else {
            for (CleanItem s : node.item.getChildren()) {
                if (s.getSelectionState() != 2) {
                    s.setSelectionState(2);
                }
            }
        }
        notifyItemChanged(node.position);
    }

    /**
     * Removes the children, then renumbers every node from node.position + 1. Example: a group at
     * 2 with children at 3 to 5 and the next group at 6; after removal that group sits at index 3
     * and gets position 3. list keeps the removed nodes so its size is still known after children
     * is nulled.
     */
    private void collapseNode(final ScanResultNode node) {
        if (!node.expanded) {
            return;
        }
        ArrayList<ScanResultNode> list = node.children;
        visibleNodes.removeAll(list);
        int i = node.position + 1;
        while (i < visibleNodes.size()) {
            visibleNodes.get(i).position = i;
            i++;
        }
        node.expanded = false;
        node.children = null;

        notifyItemRangeRemoved(node.position + 1, list.size());
    }

    /**
     * A missing package is caught and gives null. Otherwise the entry is built from the APK source
     * path, the APK type, the app label and the ApplicationInfo.
     */
    private ApkFileEntry getAppEntry(CleanItem item) {
        PackageManager pm = context.getPackageManager();
        String pkgName = item.getPackageName();
        ApplicationInfo info = null;
        try {
            info = pm.getApplicationInfo(pkgName, 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        if (info == null) {
            return null;
        }
        return new ApkFileEntry(info.sourceDir, FileType.APK, AppUtils.getAppLabel(pm, info), info);
    }

    /**
     * Does nothing if already expanded or if there are no children. Children get consecutive
     * positions after the group, are inserted right after it, and every node after the inserted
     * block is renumbered. Example: a group at 1 with two children puts them at 2 and 3, and the
     * node that was at 2 becomes 4.
     */
    private void expandNode(ScanResultNode group, boolean selectedOnly) {
        if (group.expanded) {
            return;
        }
        CleanItem item = group.item;
        if(item.getChildren() == null || item.getChildren().size() == 0) {
            return;
        }
        ArrayList<ScanResultNode> nodes = new ArrayList<ScanResultNode>();
        int position = group.position;
        for (int i = 0; i < item.getChildren().size(); i++) {
            CleanItem s = item.getChildren().get(i);
            if (selectedOnly) {
                if (item.getSelectionState() != 2) {
                    continue;
                }
            }
            ScanResultNode node = createNode(s, group);
            node.position = ++position;
            nodes.add(node);
        }
        group.children = nodes;
        visibleNodes.addAll(group.position + 1, nodes);
        position = group.position + nodes.size();
        while (position < visibleNodes.size()) {
            ScanResultNode n = visibleNodes.get(position);
            n.position = position;
            position++;
        }
        group.expanded = true;
        notifyItemRangeInserted(group.position + 1, nodes.size());
    }

    /**
     * Returns null for an index outside the visible list.
     */
    public ScanResultNode getNode(int position) {
        if (position < 0 || position >= visibleNodes.size()) {
            return null;
        }
        return visibleNodes.get(position);
    }

    @Override
    public int getItemCount() {
        return visibleNodes.size();
    }

    @Override
    public int getItemViewType(int position) {
        ScanResultNode node = getNode(position);
        // View type 1 selects the group layout in onCreateViewHolder and the group binder in
        // onBindViewHolder.
        return node.item.getViewType();
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        // Start offset for the slide-in. getWidth is 0 if the RecyclerView has not been laid out
        // yet.
        parentWidth = recyclerView.getWidth();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        int type = getItemViewType(position);
        final ScanResultNode node = getNode(position);
        if (node == null) {
            return;
        }
        // The node is stored as the tag so the click handler reads the node bound to the row at
        // click time.
        holder.itemView.setTag(node);

        if (type == 1) {
            bindGroupHolder((ScanResultGroupViewHolder) holder, node, position);
        }
        else {
            bindItemHolder((ScanResultItemViewHolder) holder, node, position);
        }

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ScanResultNode group = (ScanResultNode) v.getTag();
                // Clicking a root toggles its expansion and rebinds its row to update the
                // indicator; clicking a child opens its detail dialog.
                if (group.isRoot) {
                    if (group.expanded) {
                        collapseNode(group);
                    } else {
                        expandNode(group, false);
                    }
                    notifyItemChanged(group.position);
                } else {
                    CleanItem item = group.item;
                    openItem(item);
                }
            }
        });
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder;
        // Theme colors are set once, when the holder is created, not on each bind.
        if (viewType == 1) {
            View view = LayoutInflater.from(context).inflate(2131493402, parent, false);
            ScanResultGroupViewHolder gHolder = new ScanResultGroupViewHolder(view);
            holder = gHolder;
            gHolder.titleView.setTextColor(ThemeManager.getInstance().getColor(2131099988));
            gHolder.subtitleView.setTextColor(ThemeManager.getInstance().getColor(2131099988));
        } else {
            View view = LayoutInflater.from(context).inflate(2131493403, parent, false);
            ScanResultItemViewHolder iHolder = new ScanResultItemViewHolder(view);
            holder = iHolder;
            iHolder.titleView.setTextColor(ThemeManager.getInstance().getColor(2131099990));
            iHolder.dateView.setTextColor(ThemeManager.getInstance().getColor(2131099987));
            iHolder.sizeView.setTextColor(ThemeManager.getInstance().getColor(2131099987));
            iHolder.countView.setTextColor(ThemeManager.getInstance().getColor(2131099987));

        }
        return holder;
    }

    /**
     * Counts children by isChecked, not by selection state, while holding the list's lock; null
     * children give 0.
     */
    private int countSelectedChildren(CleanItem node) {
        int count = 0;
        List<CleanItem> list = node.getChildren();
        if (list == null) {
            return count;
        }
        synchronized (node.getChildren()) {
            for (CleanItem item : node.getChildren()) {
                if (item.isChecked()) {
                    count++;
                }
            }
        }
        return count;
    }


    /**
     * True when no root has a non-empty child list; roots with a null item are skipped.
     */
    public boolean hasNoChildren() {
        if (rootNodes == null) {
            return true;
        }
        for (ScanResultNode node : rootNodes) {
            CleanItem group = node.item;
            if (group == null) {
                continue;
            }
            List<CleanItem> items = group.getChildren();
            if (items != null && !items.isEmpty()) {
                return false;
            }
        }
        return true;
    }

    /**
     * Each expandNode call renumbers the nodes below, so later roots carry current positions when
     * reached.
     */
    public void expandAllRoots() {
        for (ScanResultNode node : rootNodes) {
            if (node.isRoot) {
                if (!node.expanded) {
                    expandNode(node, false);
                }
            }
        }
    }

    /**
     * Roots of type 8 or 2 are returned whole if any child is checked. Other roots add each child
     * with a nonzero state, so partly selected children count too. For sampling, step is size /
     * 12: fewer than 12 items returns them all; 30 items give step 2, keeping indices 0, 2, 4 and
     * so on.
     */
    public List<CleanItem> getSelectedItems() {
        List<CleanItem> list = new ArrayList<CleanItem>();
        for (ScanResultNode node : rootNodes) {
            CleanItem item = node.item;
            if (item.getType() == 8 || item.getType() == 2) {
                if (countSelectedChildren(item) > 0) {
                    list.add(item);
                }
            } else {
                for (CleanItem group : item.getChildren()) {
                    if (group.getSelectionState() != 0) {
                        list.add(group);
                    }
                }
            }
        }
        // long lists are thinned out to a sample; group rows are always kept
        int step = list.size() /12;
        if(step < 1){
            return list;
        }

        ArrayList<CleanItem> shortList = new ArrayList<>();
        for (int i = 0; i < list.size(); i++) {
            CleanItem item = list.get(i);
            if (i % step == 0 || item.getViewType() == 1) {
                shortList.add(item);
            }
        }
        return shortList;
    }

    /**
     * The position equals the node's index in visibleNodes only when no root is expanded at the
     * time of adding. Nothing here notifies the RecyclerView.
     */
    public void addRootItem(CleanItem item) {
        ScanResultNode node = createNode(item, null);
        node.position = rootNodes.size();
        rootNodes.add(node);
        visibleNodes.add(node);
    }

    /**
     * Holders whose slide-in is pending or running.
     */
    private ArrayList<RecyclerView.ViewHolder> animatingHolders = new ArrayList<>();
    /**
     * Once set, it is never reset, so rows attached later appear without the animation.
     */
    private boolean animationsDone = false;
    private int parentWidth = 0;
    private boolean hasShownWarning = false;

    @Override
    public void onViewAttachedToWindow(final RecyclerView.ViewHolder holder) {
        super.onViewAttachedToWindow(holder);
        if(animationsDone){
            return;
        }
        final View itemView = holder.itemView;
        animatingHolders.add(holder);
        ViewCompat.setTranslationX(holder.itemView, parentWidth);
        ViewCompat.postOnAnimationDelayed(itemView, new Runnable() {
            @Override
            public void run() {
                final ViewPropertyAnimatorCompat animator = ViewCompat.animate(itemView);
                animator.translationX(0f).setDuration(200L).setListener(new ViewPropertyAnimatorListener() {
                    @Override
                    public void onAnimationStart(View view) {

                    }

                    @Override
                    public void onAnimationEnd(View view) {
                        animator.setListener(null);
                        animatingHolders.remove(holder);
                        if(animatingHolders.isEmpty()){
                            animationsDone = true;
                        }
                    }

                    @Override
                    public void onAnimationCancel(View view) {
                        ViewCompat.setTranslationX(view, 0f);
                    }
                }).start();
            }
        }, holder.getAdapterPosition() * 50);
    }

    @Override
    public void onViewRecycled(RecyclerView.ViewHolder holder) {
        super.onViewRecycled(holder);

    }

    /**
     * position mirrors the index in visibleNodes; children is non-null only while expanded; isRoot
     * is true exactly when parent is null.
     */
    public static class ScanResultNode {
        int position;
        CleanItem item;
        boolean expanded = false;
        ScanResultNode parent;
        ArrayList<ScanResultNode> children;
        boolean isRoot = false;
    }
}
