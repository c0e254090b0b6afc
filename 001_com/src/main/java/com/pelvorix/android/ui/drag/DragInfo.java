package com.pelvorix.android.ui.drag;

import android.graphics.Bitmap;

/**
 * A selected item that may be dragged: its position, its view, where that view is on screen and a
 * snapshot of it.
 */
public class DragInfo {

    private int position;
    private DragGrid view;
    private int[] location;
    private Bitmap snapshot;

    public void setPosition(int position) {
        this.position = position;
    }


    public void setView(DragGrid view) {
        this.view = view;
    }

    public DragGrid getView() {
        return view;
    }

    public void setLocation(int[] location) {
        this.location = location;
    }

    public int[] getLocation() {
        return location;
    }

    public void setSnapshot(Bitmap snapshot) {
        this.snapshot = snapshot;
    }

    /** Frees the snapshot and forgets the view. */
    public void release() {
        if (snapshot != null) {
            snapshot.recycle();
            snapshot = null;
        }
        view = null;
    }
}
