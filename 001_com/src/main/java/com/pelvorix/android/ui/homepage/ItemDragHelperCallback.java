/*
 * Sets up ItemTouchHelper for reordering by drag only: grid layouts can drag in all four
 * directions, other layouts only up and down, and swiping is disabled. Long-press dragging is off,
 * so a drag has to be started by calling ItemTouchHelper.startDrag. A move is allowed only between
 * holders of the same view type and is reported to the adapter when it implements
 * PositionListener. Holders that implement HomeLifecycle are deactivated when picked up and
 * activated again in clearView once the drag ends.
 */
package com.pelvorix.android.ui.homepage;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

public class ItemDragHelperCallback extends ItemTouchHelper.Callback {

    @Override
    public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        // ItemTouchHelper calls clearView when the interaction ends, which pairs with
        // onDeactivated in onSelectedChanged.
        if (viewHolder instanceof HomeLifecycle) {
            ((HomeLifecycle) viewHolder).onActivated();
        }
        super.clearView(recyclerView, viewHolder);
    }

    @Override
    public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        int dragFlag = 0;
        RecyclerView.LayoutManager lm = recyclerView.getLayoutManager();

        // Grid layouts place items side by side, so horizontal moves are allowed as well as
        // vertical ones.
        if (lm instanceof GridLayoutManager || lm instanceof StaggeredGridLayoutManager) {
            dragFlag = ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT | ItemTouchHelper.UP |
                    ItemTouchHelper.DOWN;
        } else {
            dragFlag = ItemTouchHelper.UP | ItemTouchHelper.DOWN;
        }
        int swipeFlag = 0;

        return makeMovementFlags(dragFlag, swipeFlag);
    }

    @Override
    public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder,
                          RecyclerView.ViewHolder target) {
        // only items of the same view type can swap
        if (viewHolder.getItemViewType() != target.getItemViewType()) {
            // Rejecting a move across view types keeps a dragged row from trading places with a
            // row of a different kind.
            return false;
        }
        // Only the two adapter positions are reported here; the adapter has to move its data and
        // notify, and the move is accepted even when the adapter is not a PositionListener.
        if (recyclerView.getAdapter() instanceof PositionListener) {
            ((PositionListener) recyclerView.getAdapter()).onPositionChanged(
                    viewHolder.getAdapterPosition(), target.getAdapterPosition());
        }
        return true;
    }

    @Override
    public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
        // ACTION_STATE_IDLE marks the release, which clearView handles, so only the start of a
        // drag deactivates the holder.
        if (actionState != ItemTouchHelper.ACTION_STATE_IDLE && viewHolder instanceof
                HomeLifecycle) {
            ((HomeLifecycle) viewHolder).onDeactivated();
        }
        super.onSelectedChanged(viewHolder, actionState);
    }

    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
        // do nothing
    }

    @Override
    public boolean isItemViewSwipeEnabled() {
        return false;
    }

    @Override
    public boolean isLongPressDragEnabled() {
        // Returning false means a long press does not start a drag, so a drag starts only through
        // an explicit startDrag call.
        return false;
    }
}
