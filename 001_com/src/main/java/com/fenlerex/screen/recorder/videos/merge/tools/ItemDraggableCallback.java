/*
 * Turns ItemTouchHelper drag gestures into ItemDragListener calls. Items start dragging on long
 * press, move only left or right, and cannot be swiped. getMovementFlags asks the listener, per
 * position, whether an item may be dragged; onMove forwards each swap between items of one view
 * type and records its target. onSelectedChanged reports the start position when a drag begins
 * and, on returning to idle, the last recorded target. View holders that implement
 * DragStateListener are told of the start here and of the end in clearView.
 */
package com.fenlerex.screen.recorder.videos.merge.tools;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

public class ItemDraggableCallback extends ItemTouchHelper.Callback {

    private ItemDragListener adapterListener;
    private int fromPosition;
    /**
     * Last target seen by onMove; onItemDragEnd receives this value, and nothing resets it between
     * drags.
     */
    private int toPosition;

    public ItemDraggableCallback(@NonNull ItemDragListener adapterListener) {
        this.adapterListener = adapterListener;
    }

    @Override
    public void onSwiped(@NonNull RecyclerView.ViewHolder viewHolder, int direction) {
    }

    @Override
    public void clearView(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder) {
        super.clearView(recyclerView, viewHolder);
        if (viewHolder instanceof DragStateListener) {
            ((DragStateListener) viewHolder).onDragEnd();
        }
    }

    @Override
    public int getMovementFlags(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder) {
        if (!adapterListener.canDragItem(viewHolder.getAdapterPosition())) {
            // Zero flags mean this item can be neither dragged nor swiped.
            return 0;
        }
        final int dragFlags = ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT;
        final int swipeFlags = 0;
        return ItemTouchHelper.Callback.makeMovementFlags(dragFlags, swipeFlags);
    }

    @Override
    public boolean onMove(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder, @NonNull RecyclerView.ViewHolder target) {
        // Only holders of the same view type swap; returning false leaves both in place.
        if (viewHolder.getItemViewType() != target.getItemViewType()) {
            return false;
        }
        fromPosition = viewHolder.getAdapterPosition();
        toPosition = target.getAdapterPosition();
        // The listener's boolean tells ItemTouchHelper whether the move was applied.
        return adapterListener.onItemMove(viewHolder.getAdapterPosition(), target.getAdapterPosition());
    }

    @Override
    public boolean isLongPressDragEnabled() {
        return true;
    }

    @Override
    public void onSelectedChanged(@Nullable RecyclerView.ViewHolder viewHolder, int actionState) {
        if (actionState == ItemTouchHelper.ACTION_STATE_DRAG) {
            if (viewHolder instanceof DragStateListener) {
                ((DragStateListener) viewHolder).onDragStart();
            }
            fromPosition = viewHolder.getAdapterPosition();
            adapterListener.onItemDragStart(fromPosition);
        } else if (actionState == ItemTouchHelper.ACTION_STATE_IDLE) {
            // Idle follows the release, so this reports where the item last moved to.
            adapterListener.onItemDragEnd(toPosition);
        }
        super.onSelectedChanged(viewHolder, actionState);
    }

}
