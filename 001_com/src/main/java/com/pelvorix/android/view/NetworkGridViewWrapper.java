/*
 * Shows network locations as an expandable list with groups for SMB servers, FTP servers, ADB
 * devices (only when AdbConnector supports them) and discovered servers. Each group has one child:
 * a whole ServerGridViewWrapper grid rooted at a fixed browse path. buildGroups creates the group
 * wrappers with a ScannedServerFilter so discovered servers are listed only in the last group, and
 * setupViews wires the list adapter, listeners and scan button around them. Calls such as reload,
 * refresh, selection, span count and destroy are passed on to each group wrapper, and file counts
 * and selections are combined across them. Each group's expanded state is stored in AppSettings
 * under its browse path, restored shortly after setup, and server change events from AppSettings
 * expand matching groups.
 */
package com.pelvorix.android.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.pelvorix.android.pop.AppSettings;
import com.pelvorix.android.pop.R;
import com.pelvorix.android.pop.esclasses.ThemedLayoutInflater;
import com.pelvorix.android.pop.view.FileExplorerActivity;
import com.pelvorix.android.statistics.EventTracker;
import com.pelvorix.android.ui.theme.ThemeManager;
import com.pelvorix.android.util.CommonUtils;
import com.pelvorix.android.util.PathUtils2;
import com.pelvorix.android.util.TypedMap;
import com.pelvorix.fs.FileObjectFilter;
import com.pelvorix.fs.FileObject;
import com.pelvorix.fs.impl.adb.AdbConnector;

import app.core.Analytics;
import app.core.ConnectionManager;
import app.core.DensityUtils;
import app.core.FileBrowserHost;
import app.core.PathUtils;
import app.core.ResourceCleaner;
import app.core.ScanType;

import java.util.ArrayList;
import java.util.List;

public class NetworkGridViewWrapper extends FileGridViewWrapper {

    /**
     * Found in setupViews and null until then, which expandGroupAt checks before touching it.
     */
    private ExpandableListView listView = null;
    /**
     * Null until setupViews creates it; the load callbacks check for that before redrawing the
     * headers.
     */
    private BaseExpandableListAdapter groupAdapter;
    /**
     * The order of this list is the adapter's group position, so groups.indexOf gives the index
     * that expandGroupAt and the list view expect.
     */
    private ArrayList<GroupInfo> groups;
    /**
     * Header arrow images, picked on every header redraw from the expanded flag.
     */
    private Drawable collapsedIcon;
    private Drawable expandedIcon;
    private ThemeManager theme;
    /**
     * The wrapper whose item was last long-pressed. getItem reads positions from it, because a
     * position alone does not say which group it belongs to.
     */
    private FileGridViewWrapper lastSelectedWrapper = null;
    /**
     * Source of server change events and the store for each group's expanded state; the listener
     * is added in setupViews and removed in destroy.
     */
    private AppSettings serverManager = null;
    /**
     * setScanning switches this bar and scanButton together between the loading state and the idle
     * scan state.
     */
    private ProgressBar progressBar;
    private Button scanButton;
    /**
     * The discovered-servers group, kept so a connected-server event can look up its position.
     */
    private GroupInfo scannedGroup = null;
    /**
     * Shared by every group. It resolves the tapped item through the RecyclerView's adapter and
     * opens its display path in the running FileExplorerActivity; a null adapter, item or activity
     * makes the tap do nothing.
     */
    private FeaturedGridViewWrapper.ItemClickListener itemClickListener = new FeaturedGridViewWrapper.ItemClickListener() {
        @Override
        public void onItemClick(RecyclerView recyclerView, View view, int position) {
            FeaturedGridViewWrapper.GridAdapter adapter = (FeaturedGridViewWrapper.GridAdapter) recyclerView.getAdapter();
            if (adapter != null) {
                FileObject fileInfo = (FileObject) adapter.getItem(position);
                if (fileInfo != null) {
                    String path = fileInfo.getDisplayPath();
                    // A restricted SMB path is not opened, and the click is not logged either.
                    if (PathUtils2.isSmbPath(path) && PathUtils.isRestricted(path))
                        return;
                    FileExplorerActivity activity = FileExplorerActivity.getInstance();
                    if (activity != null) {
                        activity.openPath(fileInfo.getDisplayPath());
                        Analytics.getInstance().logEvent("wlan", "open", true);
                    }
                }
            }

        }
    };

    /**
     * Reads the item's item_is_scanned_server extra as a boolean. The discovery group uses mode 1
     * and the other groups use mode 2, so a discovered server never shows up under SMB, FTP or
     * ADB.
     */
    private static class ScannedServerFilter implements FileObjectFilter {
        // 1 keeps only scanned servers, 2 keeps everything else, any other value keeps all
        private int mode = 0;
        public ScannedServerFilter(int mode) {
            this.mode = mode;
        }

        @Override
        public boolean accept(FileObject file) {
            boolean scannedServer = CommonUtils.parseBoolean(file.getExtra("item_is_scanned_server"));
            if (mode == 1) {
                return scannedServer;
            } else if (mode == 2) {
                return !scannedServer;
            }
            return true;
        }
    }

    /**
     * Grid used as one group's child, laid out in four columns. It has no empty message of its own
     * because the group header hides its count and arrow when the grid is empty. Selection mode is
     * read from the outer wrapper, so all groups share one mode.
     */
    private class ServerGridViewWrapper extends FileGridViewWrapper {
        public ServerGridViewWrapper(Context context, FileBrowserHost host, Callbacks callbacks) {
            super(context, host, callbacks);
        }

        @Override
        protected int getLayoutId() {
            return R.layout.gridview_item;
        }

        @Override
        protected GridLayoutManager createLayoutManager() {
            return new FullyGridLayoutManager(context, 4);
        }

        @Override
        protected void initViews() {
            super.initViews();
            super.setEmptyText(null);
        }

        @Override
        public void showEmptyMessage(int id) {
        }

        @Override
        public boolean isSelectionMode() {
            return NetworkGridViewWrapper.this.isSelectionMode();
        }

    }

    /**
     * One list group: its title, root browse path, grid wrapper, and the header views that
     * getGroupView last bound to it.
     */
    private static class GroupInfo {
        String title;
        String path;
        FileGridViewWrapper wrapper = null;
        ImageView iconView;
        TextView countView;
    }

    /**
     * groups, the adapter and the list view exist only after setupViews returns, which happens
     * after the superclass constructor has finished.
     */
    public NetworkGridViewWrapper(Activity context, FileBrowserHost host, Callbacks callbacks) {
        super(context, host, callbacks);
        setupViews();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.network_main;
    }

    /**
     * Only a collapsed group is expanded. Off the main thread the call is posted to handler,
     * because Android views must be changed on the UI thread.
     */
    private void expandGroupAt(int index){

        if(listView != null && !listView.isGroupExpanded(index)) {
            if(CommonUtils.isMainThread())
                listView.expandGroup(index);
            else
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        listView.expandGroup(index);
                    }
                });
        }
    }

    /**
     * Groups are added in the order SMB, FTP, ADB (only when AdbConnector.isSupported()), then
     * discovered servers, and that order fixes their list positions. All the wrappers share one
     * Callbacks object and the same itemClickListener.
     */
    private void buildGroups() {
        Callbacks callbacks = new Callbacks() {

            // The header counts and icon visibility depend on the child item counts, so the group
            // list is redrawn on the handler when a load starts and when it ends.
            @Override
            public void onComplete(FileGridViewWrapper gridViewWrapper, boolean empty) {
                handler.post(() -> {
                    if (NetworkGridViewWrapper.this.groupAdapter != null) {
                        NetworkGridViewWrapper.this.groupAdapter.notifyDataSetChanged();
                    }
                });
            }

            @Override
            public void onStart() {
                handler.post(() -> {
                    if (NetworkGridViewWrapper.this.groupAdapter != null) {
                        NetworkGridViewWrapper.this.groupAdapter.notifyDataSetChanged();
                    }
                });
            }
        };
        groups = new ArrayList<>();
        GroupInfo groupInfo = new GroupInfo();
        groupInfo.title = context.getString(R.string.device_samba);
        // The path field set below is applied to the wrapper later, in setupViews, by
        // setBrowsePath.
        groupInfo.wrapper = new ServerGridViewWrapper(context, comparator, callbacks);
        groupInfo.wrapper.setFileFilter(new ScannedServerFilter(2));
        groupInfo.path = "smb://";
        groupInfo.wrapper.setItemClickListener(itemClickListener);
        groups.add(groupInfo);
        groupInfo = new GroupInfo();
        groupInfo.title = context.getString(R.string.device_ftp);
        groupInfo.wrapper = new ServerGridViewWrapper(context, comparator, callbacks);
        groupInfo.wrapper.setFileFilter(new ScannedServerFilter(2));
        groupInfo.path = "ftp://";
        groupInfo.wrapper.setItemClickListener(itemClickListener);
        groups.add(groupInfo);
        if (AdbConnector.isSupported()) {
            groupInfo = new GroupInfo();
            groupInfo.title = context.getString(R.string.device_adb);
            groupInfo.wrapper = new ServerGridViewWrapper(context, comparator, callbacks);
            groupInfo.wrapper.setFileFilter(new ScannedServerFilter(2));
            groupInfo.path = "adb://";
            groupInfo.wrapper.setItemClickListener(itemClickListener);
            groups.add(groupInfo);
        }
        groupInfo = new GroupInfo();
        groupInfo.title = context.getString(R.string.title_discover_server);
        groupInfo.wrapper = new ServerGridViewWrapper(context, comparator, callbacks);
        groupInfo.wrapper.setFileFilter(new ScannedServerFilter(1));
        // Discovered servers are always ordered by display path, and setComparator skips this
        // group, so this order is kept.
        groupInfo.wrapper.setComparator(new FileBrowserHost(true) {
            @Override
            public int compare(FileObject lhs, FileObject rhs) {
                return compareStrings(lhs.getDisplayPath(), rhs.getDisplayPath());
            }
        });
        groupInfo.path = "scannedserver://";
        groupInfo.wrapper.setItemClickListener(itemClickListener);
        groups.add(groupInfo);
        // Saved so sourceChangeListener can expand this group when a server connects.
        scannedGroup = groupInfo;
    }

    @Override
    public void setComparator(FileBrowserHost host) {
        this.comparator = host;

        for (GroupInfo groupInfo : groups) {
            if (groupInfo.wrapper != null && !"scannedserver://".equals(groupInfo.wrapper.getBrowsePath()))
                groupInfo.wrapper.setComparator(host);
        }
    }

    @Override
    public int getFileCount() {
        // Sum over all groups; for example 2 SMB servers, 1 FTP server and 0 discovered servers
        // give 3.
        int count = 0;
        for (GroupInfo groupInfo : groups) {
            if (groupInfo.wrapper != null)
                count += groupInfo.wrapper.getFileCount();
        }
        return count;
    }

    @Override
    public void setScanning(boolean start) {
        if (start) {
            scanButton.setText(context.getString(R.string.upgrade_loading));
            progressBar.setVisibility(View.VISIBLE);
        } else {
            scanButton.setText(context.getString(R.string.action_scan_servers));
            progressBar.setVisibility(View.GONE);
        }
    }

    @Override
    protected RecyclerView initRecyclerView() {
        RecyclerView recyclerView = super.initRecyclerView();
        // Fixed size is set only when the superclass returned a view.
        if (recyclerView != null)
            recyclerView.setHasFixedSize(true);
        return recyclerView;
    }

    @Override
    protected void releaseConnectionListener() {
        // Unregisters this wrapper's connectionListener from the shared ConnectionManager.
        ConnectionManager.getInstance().removeListener(connectionListener);
    }

    @Override
    public List<FileObject> getSelectedItems() {
        // Selections are joined in group order, so the selection listener installed below always
        // receives items from every group together.
        ArrayList<FileObject> list = new ArrayList<>();
        for (GroupInfo groupInfo : groups) {
            if (groupInfo.wrapper != null)
                list.addAll(groupInfo.wrapper.getSelectedItems());
        }
        return list;
    }

    @Override
    public int getGridType() {
        // Only the first group wrapper is asked; 1 is returned only when no group has a wrapper.
        for (GroupInfo groupInfo : groups) {
            if (groupInfo.wrapper != null)
                return groupInfo.wrapper.getGridType();
        }
        return 1;
    }

    /**
     * This only records the current file and path; the groups then load their own fixed roots.
     */
    @Override
    protected void browse(FileObject fileInfo2, TypedMap typedMap) {
        this.currentFile = fileInfo2;
        this.path = fileInfo2.getDisplayPath();
        // The overridden reload makes every group reload its own root, so nothing is loaded at
        // fileInfo2's path itself.
        reload();
    }

    @Override
    public void destroy() {
        // Group wrappers are destroyed first. The server listener is then removed so AppSettings
        // no longer calls expandGroupAt on this view.
        for (GroupInfo groupInfo : groups) {
            if (groupInfo.wrapper != null)
                groupInfo.wrapper.destroy();
        }

        serverManager.removeServerListener(sourceChangeListener);
        super.destroy();
        ResourceCleaner.trackExitMynetwork(context);
    }

    @Override
    public FileObject getItem(int position) {

        // Gives null when no group has been long-pressed yet, or when the position is outside that
        // group's items; the resulting exception is caught and printed.
        try {
            if (lastSelectedWrapper != null) {
                return lastSelectedWrapper.getItems().get(position);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public void toggleSelection(int position) {
        // Only position -1 or -2 is passed on, to every group's wrapper; any other position is
        // ignored here.
        if (position == -1 || position == -2) {
            for (GroupInfo groupInfo : groups) {
                groupInfo.wrapper.toggleSelection(position);
            }
        }
    }

    protected void setupViews() {

        // Must be registered before buildGroups so a server event can expand groups; removed again
        // in destroy.
        serverManager = AppSettings.getInstance();
        serverManager.addServerListener(sourceChangeListener);

        collapsedIcon = context.getResources().getDrawable(R.drawable.content_expand);
        expandedIcon = context.getResources().getDrawable(R.drawable.content_collapse);
        buildGroups();

        // Each group has exactly one child row, the group's whole grid. Group ids are the
        // positions and are reported as unstable.
        groupAdapter = new BaseExpandableListAdapter() {

            @Override
            public GroupInfo getGroup(int groupPosition) {
                return groups.get(groupPosition);
            }

            @Override
            public long getGroupId(int groupPosition) {
                return groupPosition;
            }

            @Override
            public int getGroupCount() {
                return groups.size();
            }

            @Override
            public boolean hasStableIds() {
                return false;
            }

            @Override
            public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
                // Header rows are reused when the list passes one in; otherwise a new one is
                // inflated.
                if (convertView == null) {
                    convertView = ThemedLayoutInflater.from(context).inflate(R.layout.network_file_group, null);
                }
                GroupInfo group = getGroup(groupPosition);
                TextView titleView = (TextView) convertView
                        .findViewById(R.id.group_title);
                TextView countView = (TextView) convertView
                        .findViewById(R.id.count);
                if (group != null) {
                    titleView.setText(group.title);
                    countView.setText("" + group.wrapper.getFileCount());
                }
                // The header views are stored on the group, so they always belong to the row bound
                // most recently for it.
                group.countView = countView;
                ImageView imageView = (ImageView) convertView.findViewById(R.id.icon);
                group.iconView = imageView;
                if (isExpanded) {
                    imageView.setImageDrawable(expandedIcon);
                } else {
                    imageView.setImageDrawable(collapsedIcon);
                }

                // An empty group hides both its arrow and its count, and onGroupClick also stops
                // it from expanding.
                if (group.wrapper.getFileCount() == 0) {
                    imageView.setVisibility(View.INVISIBLE);
                    countView.setVisibility(View.INVISIBLE);
                } else {
                    imageView.setVisibility(View.VISIBLE);
                    countView.setVisibility(View.VISIBLE);
                }
                countView.setText("" + group.wrapper.getFileCount());
                return convertView;
            }

            @Override
            public Object getChild(int groupPosition, int childPosition) {
                return groups.get(groupPosition).wrapper;
            }

            @Override
            public long getChildId(int groupPosition, int childPosition) {
                return 0;
            }

            @Override
            public int getChildrenCount(int groupPosition) {
                return 1;
            }

            @Override
            public boolean isChildSelectable(int groupPosition, int childPosition) {
                return false;
            }

            @Override
            public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
                FileGridViewWrapper wrapper = groups.get(groupPosition).wrapper;
                // A new container is built on every call instead of reusing convertView. The grid
                // fills it with weight 1 and zero height, and a 1 dp divider line follows.
                LinearLayout child_r = new LinearLayout(context);
                child_r.setOrientation(LinearLayout.VERTICAL);
                LinearLayout.LayoutParams contentParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1);
                LinearLayout.LayoutParams lineParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DensityUtils.dipToPx(context, 1));
                if (wrapper != null) {
                    View rootView = wrapper.getRootView();
                    // A view can have only one parent, so the grid is removed from the container
                    // it was last added to before it is added here.
                    if (rootView.getParent() != null) {
                        ((ViewGroup) rootView.getParent()).removeAllViews();
                    }
                    child_r.addView(rootView, contentParams);
                    // The grid is taken out of the layout (GONE) while its group has no files, so
                    // an empty child takes no space.
                    if (wrapper.getFileCount() > 0) {
                        rootView.setVisibility(View.VISIBLE);
                    } else
                        rootView.setVisibility(View.GONE);
                    View view = new View(context);
                    view.setBackgroundColor(context.getResources().getColor(R.color.list_divider));
                    child_r.addView(view, lineParams);
                    return child_r;
                }
                // Only reached when the group has no wrapper.
                return null;
            }
        };

        listView = (ExpandableListView) findView(R.id.nas_list);
        theme = ThemeManager.getInstance();
        listView.setDivider(new ColorDrawable(theme.getColor(R.color.list_divider)));
        listView.setDividerHeight(context.getResources().getDimensionPixelOffset(R.dimen.file_divider));
        listView.setGroupIndicator(context.getResources().getDrawable(R.drawable.explist_indicator));
        listView.setAdapter(groupAdapter);
        // Returning true marks the click as handled, so tapping a group with no items never
        // expands it; otherwise the list expands or collapses the group as usual.
        listView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                return groups.get(groupPosition).wrapper.getFileCount() == 0;
            }
        });
        listView.setOnGroupCollapseListener(new ExpandableListView.OnGroupCollapseListener() {
            @Override
            public void onGroupCollapse(int i) {
                serverManager.setNetworkGroupExpanded(groups.get(i).wrapper.getBrowsePath(), false);
            }
        });

        listView.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {
            @Override
            public void onGroupExpand(int i) {
                serverManager.setNetworkGroupExpanded(groups.get(i).wrapper.getBrowsePath(), true);

            }
        });
        // Each wrapper gets its fixed root here; setComparator and the saved expanded state both
        // look groups up by these paths.
        for (GroupInfo groupInfo2 : groups) {
            groupInfo2.wrapper.setBrowsePath(groupInfo2.path);
        }
        // After 50 ms, groups saved as expanded are opened again, but only those that already hold
        // items.
        handler.postDelayed(new Runnable() {

            @Override
            public void run() {
                for (int i = 0; i < groups.size(); i++) {
                    FileGridViewWrapper w = groups.get(i).wrapper;
                    if (serverManager.isNetworkGroupExpanded(w.getBrowsePath()) && w.getFileCount() > 0) {
                        expandGroupAt(i);
                    }
                }
            }
        }, 50L);
        // The owner's callbacks are told loading has completed, with the result reported as empty.
        if (callbacks != null) {
            callbacks.onComplete(this, true);
        }
        scanButton  = (Button) findView(R.id.scan_btn);
        scanButton.setBackgroundResource(R.drawable.button_green_sel);
        scanButton.setTextColor(ThemeManager.getInstance().getColor(R.color.C0));
        // A scan starts only when the context is a FileExplorerActivity; the scan type is taken
        // from that activity's current path.
        scanButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (context != null && context instanceof FileExplorerActivity) {
                    FileExplorerActivity activity = (FileExplorerActivity) context;
                    activity.startScan(ScanType.of(activity.getCurrentPath()));
                    EventTracker.trackScanClick(context);
                    Analytics.getInstance().logEvent("wlan", "scan", true);
                }

            }
        });
        progressBar = (ProgressBar) findView(R.id.discover_progress);
        setScanning(false);
    }

    @Override
    public void reload() {
        // Each group reloads its own fixed root.
        for (GroupInfo groupInfo : groups) {
            if (groupInfo.wrapper != null)
                groupInfo.wrapper.reload();
        }
    }

    @Override
    public void refresh(boolean enabled) {
        // The flag is handed unchanged to every group wrapper.
        for (GroupInfo groupInfo : groups) {
            if (groupInfo.wrapper != null)
                groupInfo.wrapper.refresh(enabled);
        }
    }

    @Override
    public void setSelectionMode(boolean enabled) {
        // The flag is also stored here because every ServerGridViewWrapper reads isSelectionMode
        // from this wrapper; notifyDataChanged redraws the items in the new mode.
        selectionMode = enabled;
        for (GroupInfo groupInfo : groups) {
            if (groupInfo.wrapper != null) {
                groupInfo.wrapper.setSelectionMode(enabled);
                groupInfo.wrapper.notifyDataChanged();
            }
        }
    }

    @Override
    public void setItemLongClickListener(final FeaturedGridViewWrapper.ItemLongClickListener listener) {
        for (GroupInfo groupInfo : groups) {
            if (groupInfo.wrapper != null) {
                FileGridViewWrapper wrapper = groupInfo.wrapper;
                wrapper.setItemLongClickListener(listener);
                // This wrapper records the pressed group in lastSelectedWrapper before delegating,
                // so a later getItem(position) looks the position up in that group. The caller
                // always receives select as true, and the press is always reported as handled.
                wrapper.setItemLongClickListener(new FeaturedGridViewWrapper.ItemLongClickListener() {
                    @Override
                    public boolean onItemLongClick(RecyclerView recyclerView, View itemView, int position, boolean checked, boolean select) {
                        lastSelectedWrapper = wrapper;
                        listener.onItemLongClick(recyclerView, itemView, position, checked, true);
                        return true;
                    }
                });
            }
        }
    }

    @Override
    public void setSelectionListener(final FeaturedGridViewWrapper.SelectionListener<FileObject> listener) {

        for (GroupInfo groupInfo : groups) {
            if (groupInfo.wrapper != null)
                groupInfo.wrapper.setSelectionListener(new FeaturedGridViewWrapper.SelectionListener<FileObject>() {

                    @Override
                    public void onSelectionChanged(List<FileObject> selected) {
                        listener.onSelectionChanged(getSelectedItems());
                    }
                });
        }
    }

    @Override
    public void setTouchListener(View.OnTouchListener listener) {
        // Set on the outer expandable list, not on the group grids.
        listView.setOnTouchListener(listener);
    }

    @Override
    public void updateSpanCount(int count) {
        // Every group grid gets the same column count.
        for (GroupInfo groupInfo : groups) {
            if (groupInfo.wrapper != null)
                groupInfo.wrapper.updateSpanCount(count);
        }
    }

    // Views are set up by setupViews() once construction has finished.
    @Override
    protected void initViews() {
    }

    /**
     * Handles only events of type 0. A connected server expands the discovery group; otherwise
     * groups are expanded by the scheme family of the path.
     */
    private AppSettings.ServerChangeListener sourceChangeListener = new AppSettings.ServerChangeListener() {
        @Override
        public void onServerChanged(String path, boolean connected, int type) {
            if (type == 0) {
                if (connected) {
                    expandGroupAt(groups.indexOf(scannedGroup));
                } else {
                    // expand every group that matches the kind of the given path
                    boolean isFtp = PathUtils2.isFtpPath(path) || PathUtils2.isSftpPath(path) || PathUtils2.isFtpsPath(path) || PathUtils2.isFtpesPath(path);
                    for (GroupInfo group : groups) {
                        if ((isFtp && "ftp://".equals(group.wrapper.getBrowsePath())) ||
                                (PathUtils2.isSmbPath(path) && "smb://".equals(group.wrapper.getBrowsePath())) ||
                                (PathUtils2.isNetPath(path) && "net://".equals(group.wrapper.getBrowsePath()))) {
                            expandGroupAt(groups.indexOf(group));
                        }
                    }
                }
            }
        }
    };
}
