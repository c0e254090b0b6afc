/*
 * Turns a map of groups to child lists into one flat list for a RecyclerView, with each group's
 * children placed right after it while the group is expanded and taken out while it is collapsed.
 * flatItems holds what is shown and drives item count, view types and binding. groupChildren keeps
 * every child per group, shown or not, so expanding can reinsert them. With sticky headers on,
 * attaching wraps the RecyclerView in a FrameLayout and overlays one extra group holder, which the
 * scroll listener rebinds and slides to mirror the group of the top row.
 */
package com.pelvorix.android.pop.app.analysis.adapters;

import android.content.Context;
import android.util.SparseBooleanArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.core.view.ViewCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.pelvorix.android.pop.app.log.WrapContentLinearLayoutManager;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public abstract class ExpandableAdapter<G, C> extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * View type codes returned by getItemViewType and matched in onCreateViewHolder; static and
     * not final, so a change applies to every instance.
     */
    public static int groupViewType = 0;
    public static int childViewType = 1;
    protected Context context;
    /**
     * When false, group clicks still reach clickListener but no longer expand or collapse.
     */
    private boolean expandCollapseEnabled = true;
    /**
     * Only onAttachedToRecyclerView decides wrapping, so changing this after attach adds or
     * removes no wrapper; it still gates the header refresh on row clicks.
     */
    private boolean stickyEnabled = true;
    /**
     * Rows in display order, each group followed by its children only while expanded; an index
     * here is the adapter position.
     */
    private CopyOnWriteArrayList<ExpandableItem> flatItems = new CopyOnWriteArrayList<>();
    /**
     * Full child list per group in the order groups were added, kept while a group is collapsed.
     */
    private Map<GroupEntry, CopyOnWriteArrayList<ChildEntry>> groupChildren = Collections.synchronizedMap(new LinkedHashMap<GroupEntry, CopyOnWriteArrayList<ChildEntry>>());
    private RecyclerView recyclerView;
    /**
     * Assigned only by the scroll listener, so it stays null until the list has scrolled once.
     */
    private LinearLayoutManager layoutManager;
    private FrameLayout wrapperLayout;
    private View stickyView;
    /**
     * The single group holder outside the RecyclerView that the sticky header rebinds for
     * whichever group it mirrors.
     */
    private RecyclerView.ViewHolder stickyHolder;
    private RecyclerView.OnScrollListener scrollListener;
    private GroupExpandListener expandListener;
    private ItemClickListener<G, C> clickListener;

    public ExpandableAdapter(Context context) {
        this.context = context;
    }

    public abstract RecyclerView.ViewHolder createGroupViewHolder(ViewGroup parent);

    public abstract RecyclerView.ViewHolder createChildViewHolder(ViewGroup parent);

    public abstract void bindGroupViewHolder(RecyclerView.ViewHolder holder, GroupItem group, G groupData, boolean expanded);

    public abstract void bindChildViewHolder(RecyclerView.ViewHolder holder, ChildItem child, C childData);

    /**
     * Called only from bindGroup, so only for the sticky header holder, never for list rows.
     */
    public abstract void onGroupBound(RecyclerView.ViewHolder holder);

    /**
     * Binds the sticky header to the group of the first visible row, the row itself or a child's
     * parentGroup; a position with no row, such as NO_POSITION, makes getFlatItem return null and
     * hides the header.
     */
    private void updateStickyHeader() {
        int groupPosition = layoutManager.findFirstVisibleItemPosition();
        ExpandableItem item = getFlatItem(groupPosition);
        if (item == null) {
            if (stickyView != null) {
                stickyView.setVisibility(View.GONE);
            }
        } else {
            GroupEntry item1 = null;
            if (item instanceof GroupItem) {
                item1 = (GroupEntry) item;
            } else {
                item1 = (GroupEntry) ((ChildEntry) item).parentGroup;
            }
            bindGroup(item1, item1.groupData, item1.expanded);
        }
    }

    private void updateStickyOnScroll(int dy) {
        // The push-up offset needs a second attached view, so with fewer rows the header is left
        // as it is.
        if (recyclerView.getChildCount() < 2) return;
        View firstChild = recyclerView.getChildAt(0);
        View secondChild = recyclerView.getChildAt(1);
        int childPos = recyclerView.getChildAdapterPosition(firstChild);
        int nextChildPos = childPos + 1;
        // A view being removed or animating out has no adapter position.
        if (childPos == RecyclerView.NO_POSITION) {
            return;
        }
        ExpandableItem item = getFlatItem(childPos);
        boolean isGroup = false;
        GroupEntry group = null;
        if (item instanceof GroupItem) {
            isGroup = true;
            group = (GroupEntry) item;
        } else {
            group = (GroupEntry) ((ChildEntry) item).parentGroup;
        }
        if (isGroup) {
            stickyView.setVisibility(group.expanded ? View.VISIBLE : View.GONE);
            stickyView.bringToFront();
            ViewCompat.setTranslationY(stickyView, 0);
        } else {
            if (nextChildPos < getItemCount()) {
                if (getFlatItem(nextChildPos) instanceof GroupItem) {
                    // The next group header pushes the sticky header up
                    stickyView.setVisibility(View.VISIBLE);
                    stickyView.bringToFront();
                    int dividerHeight = layoutManager.getBottomDecorationHeight(firstChild);
                    float childTop = secondChild.getY();
                    int sH = stickyView.getHeight();
                    // Example: next group's top at y 40, header 60 tall, divider 2 gives 40 - 60 -
                    // 2 = -22, so the header's bottom sits 2 px above the incoming group row.
                    ViewCompat.setTranslationY(stickyView, childTop - sH - dividerHeight);
                } else {
                    stickyView.setVisibility(View.VISIBLE);
                    stickyView.bringToFront();
                    ViewCompat.setTranslationY(stickyView, 0);
                }
            } else {
                // The top row is the last one, so nothing can push the header.
                stickyView.setVisibility(View.VISIBLE);
                stickyView.bringToFront();
                ViewCompat.setTranslationY(stickyView, 0);
            }
        }
        bindGroup(group, group.groupData, group.expanded);
    }

    private GroupEntry addCollapsedGroup(G group, List<C> children) {
        return addGroup(group, false, children);
    }

    /**
     * Appends a group and, if expanded, its children to the end; flatPosition is the size before
     * adding, so with 3 rows present the group gets 3 and two children 4 and 5. No notification is
     * sent; setDataWithExpansion notifies once afterwards.
     */
    private GroupEntry addGroup(G group, boolean initialIsExpand, List<C> children) {
        GroupEntry groupEntry = new GroupEntry();
        groupEntry.expanded = initialIsExpand;
        groupEntry.flatPosition = flatItems.size();
        groupEntry.groupData = group;
        CopyOnWriteArrayList<ChildEntry> childEntryList = new CopyOnWriteArrayList<>();
        for (C child : children) {
            ChildEntry childEntry = new ChildEntry();
            childEntry.childData = child;
            childEntry.parentGroup = groupEntry;
            childEntryList.add(childEntry);
        }
        // Stored before the expand check so a collapsed group's children are there for
        // expandGroup.
        groupChildren.put(groupEntry, childEntryList);
        flatItems.add(groupEntry);
        if (initialIsExpand) {
            int childrenSize = childEntryList.size();
            int flatPosition = 0;
            if (childrenSize > 0) {
                flatPosition = groupEntry.flatPosition + 1;
                for (int i = 0; i < childrenSize; i++) {
                    childEntryList.get(i).flatPosition = flatPosition;
                    flatItems.add(childEntryList.get(i).flatPosition, childEntryList.get(i));
                    flatPosition++;
                }
            }
        }
        return groupEntry;
    }

    /**
     * Finds the group's index with indexOf rather than its stored flatPosition, removes its
     * children and renumbers later rows: group at 2 with children at 3 to 5 makes the row formerly
     * at 6 become 3. With no children the flag is left and nothing is notified, but the listener
     * is still called.
     */
    private void collapseGroup(GroupEntry group) {
        CopyOnWriteArrayList<ChildEntry> children = groupChildren.get(group);
        int flatPos = flatItems.indexOf(group);
        group.flatPosition = flatPos;
        int count = children.size();
        if (count > 0) {
            flatItems.removeAll(children);
            int nextPos = flatPos + 1;
            for (int i = nextPos; i < flatItems.size(); i++) {
                flatItems.get(i).flatPosition = i;
            }
            notifyItemRangeRemoved(nextPos, count);
            group.expanded = false;
            notifyItemChanged(flatPos);
        }
        if (expandListener != null) {
            expandListener.onGroupCollapse(flatPos);
        }
    }

    /**
     * Inserts the stored children after the group in order, then renumbers: a group at 2 with
     * three children puts them at 3, 4 and 5, and renumbering from 2 + 3 = 5 rewrites the last
     * child unchanged and shifts every row after it.
     */
    private void expandGroup(GroupEntry group) {
        CopyOnWriteArrayList<ChildEntry> children = groupChildren.get(group);
        int flatPos = flatItems.indexOf(group);
        group.flatPosition = flatPos;
        int count = children.size();
        if (count > 0) {
            int nextPos = flatPos + 1;
            for (int i = 0; i < count; i++) {
                children.get(i).flatPosition = nextPos;
                flatItems.add(children.get(i).flatPosition, children.get(i));
                nextPos++;
            }
            nextPos = flatPos + count;
            for (int i = nextPos; i < flatItems.size(); i++) {
                flatItems.get(i).flatPosition = i;
            }
            nextPos = flatPos + 1;
            notifyItemRangeInserted(nextPos, count);
            group.expanded = true;
            notifyItemChanged(flatPos);
        }
        if (expandListener != null) {
            expandListener.onGroupExpand(flatPos);
        }
    }

    /**
     * Any out-of-range position, NO_POSITION included, gives null instead of throwing.
     */
    private ExpandableItem getFlatItem(int position) {
        if (position < 0 || position >= flatItems.size()) {
            return null;
        }
        return flatItems.get(position);
    }

    /**
     * Creates the sticky holder on first need, with a null parent, and adds its view hidden on top
     * of the RecyclerView. It needs wrapperLayout, which exists only after a sticky-enabled
     * attach; later calls return the same holder.
     */
    private RecyclerView.ViewHolder ensureStickyHeader() {
        if (stickyView == null || stickyHolder == null) {
            RecyclerView.ViewHolder viewHolder = createGroupViewHolder(null);
            stickyHolder = viewHolder;
            stickyView = viewHolder.itemView;
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            if (stickyView != null) {
                // addView throws for a view that already has a parent, so it is detached from the
                // wrapper first.
                wrapperLayout.removeView(stickyView);
            }
            wrapperLayout.addView(stickyView, params);
            stickyView.bringToFront();
            stickyView.setVisibility(View.GONE);
        }
        return stickyHolder;
    }

    /**
     * Rebinds the rows at flatPosition - 1 and flatPosition + 1, skipping any outside the current
     * count.
     */
    private void notifyNeighborsChanged(int flatPosition) {
        int prev = flatPosition - 1;
        if (prev >= 0) {
            notifyItemChanged(prev);
        }
        int next = flatPosition + 1;
        if (next < getItemCount()) {
            notifyItemChanged(next);
        }
    }

    /**
     * Binds the overlay, not a list row. Its click looks up the group's current index, toggles the
     * group when allowed, reports that index and scrolls the list to the real group row.
     */
    private void bindGroup(final GroupItem groupItem, final G groupData, boolean expanded) {
        RecyclerView.ViewHolder vh = ensureStickyHeader();
        bindGroupViewHolder(vh, groupItem, groupData, expanded);
        vh.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                GroupEntry groupItem1 = (GroupEntry) groupItem;
                int flatPos = flatItems.indexOf(groupItem1);
                if (expandCollapseEnabled) {
                    if (groupItem1.expanded) {
                        collapseGroup(groupItem1);
                    } else {
                        expandGroup(groupItem1);
                    }
                }
                if (clickListener != null) {
                    clickListener.onGroupClick(flatPos, groupItem1, groupItem1.groupData);
                }
                layoutManager.scrollToPosition(flatPos);
            }
        });
        onGroupBound(vh);
    }

    /**
     * Drops the child from its group's stored list first, so later expands omit it too. In a
     * collapsed group indexOf gives -1 and nothing is notified. Later rows keep stale flatPosition
     * values; expand and collapse use indexOf instead.
     */
    public void removeChildItem(ChildItem child) {
        if (child == null) {
            return;
        }
        GroupItem group = child.parentGroup;
        groupChildren.get(group).remove(child);
        int flatPosition = flatItems.indexOf(child);
        if (flatPosition == -1) {
            return;
        }
        flatItems.remove(flatPosition);
        notifyItemRemoved(flatPosition);
        notifyNeighborsChanged(flatPosition);
    }

    public void setData(Map<G, List<C>> data) {
        setDataWithExpansion(data, null);
    }

    /**
     * Rebuilds both structures in the map's iteration order and notifies once. expandState is
     * keyed by group index and missing keys mean collapsed: {1: true} expands only the second
     * group. Null data leaves the list empty.
     */
    public void setDataWithExpansion(Map<G, List<C>> data, SparseBooleanArray expandState) {
        groupChildren.clear();
        flatItems.clear();
        if (data != null) {
            int i = 0;
            for (G group : data.keySet()) {
                if (expandState != null) {
                    addGroup(group, expandState.get(i, false), data.get(group));
                    i++;
                } else {
                    addCollapsedGroup(group, data.get(group));
                }
            }
        }
        notifyDataSetChanged();
    }

    public void setGroupExpandListener(GroupExpandListener listener) {
        expandListener = listener;
    }

    public void setItemClickListener(ItemClickListener<G, C> listener) {
        clickListener = listener;
    }

    public void setStickyEnabled(boolean enabled) {
        this.stickyEnabled = enabled;
    }

    /**
     * Returns the raw group or child data, or null out of range; callers check the type.
     */
    public Object getItem(int position) {
        if (position < 0 || position >= flatItems.size()) {
            return null;
        }
        ExpandableItem item = flatItems.get(position);
        if (item instanceof GroupItem) {
            return ((GroupEntry) item).groupData;
        } else {
            return ((ChildEntry) item).childData;
        }
    }

    @Override
    public int getItemCount() {
        return flatItems.size();
    }

    /**
     * Only exact GroupEntry rows are groups; children and out-of-range positions map to
     * childViewType.
     */
    @Override
    public int getItemViewType(int position) {
        ExpandableItem item = getFlatItem(position);
        if (item != null) {
            if (item.getClass() == GroupEntry.class) {
                return groupViewType;
            }
        }
        return childViewType;
    }

    /**
     * The RecyclerView needs a ViewGroup parent here; the wrapper takes its index and layout
     * params so the parent's layout is unchanged.
     */
    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        this.recyclerView = recyclerView;
        if (!stickyEnabled) {
            return;
        }
        // Wrap the RecyclerView in a FrameLayout so the sticky header can overlay it
        ViewGroup rvParent = (ViewGroup) recyclerView.getParent();
        wrapperLayout = new FrameLayout(context);
        // The RecyclerView's own layout params and index are given to the wrapper, so the
        // wrapper takes its slot in the parent; the RecyclerView fills the wrapper.
        int rvIndex = rvParent.indexOfChild(this.recyclerView);
        ViewGroup.LayoutParams rvParams = this.recyclerView.getLayoutParams();
        // It must leave its parent before it can be added to the wrapper.
        rvParent.removeView(this.recyclerView);
        wrapperLayout.addView(this.recyclerView, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        rvParent.addView(wrapperLayout, rvIndex, rvParams);
        scrollListener = new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                RecyclerView.LayoutManager manager = ExpandableAdapter.this.recyclerView.getLayoutManager();
                if (manager instanceof LinearLayoutManager) {
                    layoutManager = (WrapContentLinearLayoutManager) manager;
                    updateStickyOnScroll(dy);
                }
            }
        };
        this.recyclerView.addOnScrollListener(scrollListener);
        // Created now, hidden, so scroll updates find it in the wrapper.
        ensureStickyHeader();
    }

    /**
     * Click handlers capture position at bind time, so clickListener gets the row's position as of
     * its last bind, not one looked up at click.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        final ExpandableItem item = getFlatItem(position);
        if (item == null) return;
        int viewType = getItemViewType(position);
        if (viewType == groupViewType) {
            final GroupEntry groupEntry = (GroupEntry) item;
            bindGroupViewHolder(holder, groupEntry, groupEntry.groupData,
                    groupEntry.expanded);
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (expandCollapseEnabled) {
                        if (groupEntry.expanded) {
                            collapseGroup(groupEntry);
                        } else {
                            expandGroup(groupEntry);
                        }
                    }
                    // Brings the overlay in line with the toggled state; skipped until a first
                    // scroll sets layoutManager.
                    if (stickyEnabled && layoutManager != null) {
                        updateStickyHeader();
                    }
                    if (clickListener != null) {
                        clickListener.onGroupClick(position, groupEntry, groupEntry.groupData);
                    }
                }
            });
        } else {
            final ChildEntry childEntry = (ChildEntry) item;
            bindChildViewHolder(holder, childEntry, childEntry.childData);
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (clickListener != null) {
                        clickListener.onChildClick(position, childEntry, childEntry.childData);
                    }
                }
            });
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder;
        if (viewType == groupViewType) {
            viewHolder = createGroupViewHolder(parent);
        } else {
            viewHolder = createChildViewHolder(parent);
        }
        return viewHolder;
    }

    /**
     * Base for rows in flatItems; flatPosition caches the index and is rewritten by addGroup,
     * expandGroup and collapseGroup.
     */
    private static abstract class ExpandableItem {
        public int flatPosition;
    }

    public static class GroupItem extends ExpandableItem {
    }

    public static class ChildItem extends ExpandableItem {
        public GroupItem parentGroup;
    }

    /**
     * Called with the group's flat position after every expand or collapse attempt, including for
     * groups with no children.
     */
    public interface GroupExpandListener {
        void onGroupCollapse(int groupPosition);

        void onGroupExpand(int groupPosition);
    }

    public interface ItemClickListener<G, C> {
        void onGroupClick(int position, GroupItem group, G groupData);

        void onChildClick(int position, ChildItem child, C childData);
    }

    private class GroupEntry extends GroupItem {
        public boolean expanded;
        public G groupData;
    }

    private class ChildEntry extends ChildItem {
        public C childData;
    }
}
