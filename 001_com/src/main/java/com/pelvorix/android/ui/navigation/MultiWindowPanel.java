/*
 * Sets up the multi-window panel inside the explorer's multi-window content view. The constructor
 * hooks the two panel buttons to the ArchiveManager's shared click listener and moves that
 * manager's status bar view into the panel container. It also inflates the grid and activity
 * layouts and stores the handler, the orientation and an empty tile list. After construction, only
 * clear and getContentView act on the panel.
 */
package com.pelvorix.android.ui.navigation;

import android.content.res.Configuration;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.pelvorix.android.pop.R;
import com.pelvorix.android.pop.esclasses.ThemedLayoutInflater;
import com.pelvorix.android.pop.view.FileExplorerActivity;
import com.pelvorix.android.ui.theme.ThemeManager;
import com.pelvorix.android.ui.view.PopMultiWindowGrid;
import com.pelvorix.android.view.ArchiveManager;

import java.util.ArrayList;
import java.util.List;

public class MultiWindowPanel {
    private FileExplorerActivity explorer;
    private FrameLayout container;
    private View contentView;

    private List<PopMultiWindowGrid> gridList;
    @SuppressWarnings("unused")
    private Handler handler;
    @SuppressWarnings("unused")
    private boolean portrait;

    private View gridView;
    private View activityView;
    private FrameLayout activityContainer;


    public MultiWindowPanel(FileExplorerActivity explorer, Handler handler) {
        this.explorer = explorer;
        ThemeManager tm = ThemeManager.getInstance();
        contentView = explorer.getMultiWindowContentView();
        container = (FrameLayout)contentView.findViewById(R.id.multiwindow_container);

        gridView = ThemedLayoutInflater.from(explorer).inflate(R.layout.multiwindows_grids, null);
        activityView = ThemedLayoutInflater.from(explorer).inflate(R.layout.multiwindow_layout, null);
        activityContainer = (FrameLayout)activityView.findViewById(R.id.grid_container);

        TextView addButton2 = (TextView)contentView.findViewById(R.id.add_button2);
        TextView settingsButton2 = (TextView)contentView.findViewById(R.id.settings_button2);
        // Both buttons share one listener from ArchiveManager, which must tell them apart by view
        // id.
        addButton2.setOnClickListener(ArchiveManager.getInstance(explorer).getClickListener());
        settingsButton2.setOnClickListener(ArchiveManager.getInstance(explorer).getClickListener());
        View statusBar = ArchiveManager.getInstance(explorer).getStatusBarView();
        // A view can have only one parent, so the status bar is detached from wherever it sits
        // before addView, which would otherwise throw.
        ViewGroup parent = (ViewGroup) statusBar.getParent();
        if (parent != null) {
            parent.removeView(statusBar);
        }
        container.addView(statusBar);

        this.handler = handler;
        portrait = explorer.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
        gridList = new ArrayList<PopMultiWindowGrid>();

    }


    /**
     * Removes everything from the container, including the status bar the constructor moved in.
     */
    public void clear() {
        container.removeAllViews();
    }

    public View getContentView() {
        return contentView;
    }
}
