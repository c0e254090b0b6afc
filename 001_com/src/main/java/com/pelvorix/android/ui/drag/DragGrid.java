package com.pelvorix.android.ui.drag;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * An item view that can be dragged: it registers with the page's DragState.
 */
public class DragGrid extends FrameLayout {

    private DragState dragController;

    public DragGrid(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setDragController(DragState dragController) {
        this.dragController = dragController;
    }

}
