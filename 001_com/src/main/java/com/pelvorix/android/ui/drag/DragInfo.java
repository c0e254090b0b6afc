package com.pelvorix.android.ui.drag;

import android.graphics.Bitmap;
import android.graphics.Rect;
import android.view.View;

/**
 * A selected item that may be dragged: its position, its view, where that view is on screen and a
 * snapshot of it.
 */
public class DragInfo {

    private int position;
    private DragGrid view;
    private int[] location;
    private Bitmap snapshot;
    private Rect savedBackground;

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

    /**
     * Places the item over rect (view's hit rectangle in its parent, as the screen shows it): this
     * one at its left edge, other at its right edge.
     */
    public void layoutFor(Rect rect, DragInfo other, View view) {
        int[] onScreen = new int[2];
        view.getLocationOnScreen(onScreen);
        setLocation(new int[]{onScreen[0], onScreen[1]});
        other.setLocation(new int[]{onScreen[0] + rect.width(), onScreen[1]});
    }

    /** The padding the drag border gives the view, measured once. */
    public void setSavedBackground(Rect padding) {
        savedBackground = padding;
    }

    public Rect getSavedBackground() {
        return savedBackground;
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
