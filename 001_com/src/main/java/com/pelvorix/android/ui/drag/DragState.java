package com.pelvorix.android.ui.drag;

/**
 * Tracks the item views a drag can start from.
 */
public interface DragState {
    void registerView(DragGrid view);
}
