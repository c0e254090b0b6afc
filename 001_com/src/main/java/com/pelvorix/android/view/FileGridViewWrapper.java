package com.pelvorix.android.view;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.pelvorix.android.icon.loader.IconLoader;
import com.pelvorix.android.pop.R;
import com.pelvorix.android.pop.esclasses.ThemedLayoutInflater;
import com.pelvorix.android.pop.view.FileExplorerActivity;
import com.pelvorix.android.util.PathUtils2;
import com.pelvorix.android.util.TypedMap;
import com.pelvorix.fs.FileObjectFilter;
import com.pelvorix.fs.FileObject;
import com.pelvorix.fs.FileSystemException;
import com.pelvorix.fs.FileSystemManager;
import com.pelvorix.fs.NamedFile;
import com.pelvorix.fs.util.FileUtils;

import app.core.ConnectionManager;
import app.core.FileBrowserHost;
import app.core.ListResult;
import app.core.UploadTask;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Base of every explorer page: a grid or list of the files at a path. browseTo(path) prepares the
 * page (onPrepare), loads its entries off the main thread (loadContent, by default a listing
 * through FileSystemManager, filtered and sorted), shows them and tells the Callbacks. A tap on a
 * folder browses into it; back goes to the parent folder.
 */
public abstract class FileGridViewWrapper extends FeaturedGridViewWrapper<FileObject> {

    /** Told when a page starts loading and when it has finished. */
    public interface Callbacks {
        void onStart();

        void onComplete(FileGridViewWrapper wrapper, boolean empty);
    }

    /** Told each time the page moves to another path. */
    public interface PathChangeListener {
        void onPathChanged(String path, boolean needSave, boolean canExitSelect);

        void onPathChangedSimple(String path, boolean isNormalMode);

        default void onPathChanged(String path, boolean needSave) {
            onPathChanged(path, needSave, true);
        }
    }

    private static final ExecutorService LOADER = Executors.newSingleThreadExecutor();

    protected final Handler handler = new Handler(Looper.getMainLooper());
    protected Callbacks callbacks;
    protected FileBrowserHost comparator;
    protected FileObjectFilter fileFilter;
    /** The folder shown, and the file that opened the page. */
    protected FileObject fileInfo;
    protected FileObject currentFile;
    protected List<FileObject> rootFiles = new ArrayList<>();
    /** The entries a page gathers (addItems) before it shows them with setItems(items). */
    protected final List<FileObject> items = new ArrayList<>();
    protected View headerView;
    protected View footerView;
    protected RecyclerView gridView;
    protected TextView titleView;
    protected int viewMode = 1;
    protected boolean loading;
    protected boolean editable;
    /** The path shown, and the entries listed there. */
    protected String currentPath;
    protected List<FileObject> fileList = new ArrayList<>();
    /** The activity the page is shown in, or null when it was built with another context. */
    protected final Activity activity;
    protected PathChangeListener pathChangeListener;
    private boolean firstShown;
    private int loadSeq;
    private boolean closed;

    /** pickMode: the page picks files for a dialog (no page of this kind uses it yet). */
    public FileGridViewWrapper(Context context, FileBrowserHost comparator, Callbacks callbacks, boolean pickMode) {
        this(context, comparator, callbacks);
    }

    public FileGridViewWrapper(Context context, FileBrowserHost comparator, Callbacks callbacks) {
        super(context);
        this.activity = getActivity();
        this.comparator = comparator;
        this.callbacks = callbacks;
        ConnectionManager.getInstance().addListener(connectionListener);
        setItemClickListener((parent, view, position) -> {
            FileObject item = getItemAt(position);
            if (item != null) {
                openItem(item);
            }
        });
    }

    @Override
    protected int getLayoutId() {
        return getLayoutResId();
    }

    protected int getLayoutResId() {
        return R.layout.file_main_grid_frame_wrapper;
    }

    /** The layout of a file's row or tile. */
    protected int getItemLayoutId() {
        return R.layout.file_grid_item;
    }

    /** The layout of a folder's row or tile; the file layout unless a page has its own. */
    protected int getSubItemLayoutId() {
        return getItemLayoutId();
    }

    @Override
    protected void initViews() {
        super.initViews();
        initListeners();
        initPlayer();
    }

    /** Runs before the refresh layout takes its child, so a page that swaps out the grid gets laid out. */
    @Override
    protected void initExtraViews() {
        // Pages that bring their own list (the home page) skip this and keep no grid adapter.
        setItemViewBinder(new FileItemBinder());
        gridView = recyclerView;
        headerView = findView(R.id.analysis_header);
        footerView = findView(R.id.grid_footer);
        titleView = findView(R.id.grid_title);
        setupContentView();
    }

    /** Lets a page with a player bar bind it once its views exist. */
    protected void initPlayer() {
    }

    /** Lets a page replace or decorate the grid once its views exist. */
    protected void setupContentView() {
    }

    protected void initListeners() {
    }

    @Override
    public String getItemKey(int position) {
        FileObject item = getItemAt(position);
        return item == null ? null : item.getPath();
    }

    // ---- browsing ----

    public void browseTo(String path) {
        browseTo(path, null);
    }

    public void browseTo(String path, TypedMap params) {
        browseTo(fileFor(path), params);
    }

    public void browseTo(FileObject file) {
        browseTo(file, null);
    }

    public void browseTo(FileObject file, TypedMap params) {
        if (file == null) {
            return;
        }
        browse(file, params);
    }

    /** Shows file in the page: the first one, or one given with page parameters, starts the page; then its entries load. */
    protected void browse(FileObject file, TypedMap params) {
        if (fileInfo == null || params != null) {
            onInit(file, params);
        }
        openFolder(file, params);
    }

    /** Builds the entry for a path: a local file or folder as it is on disk, else a named path. */
    protected FileObject fileFor(String path) {
        if (PathUtils2.isLocalPath(path)) {
            try {
                FileObject f = FileSystemManager.getInstance().getFileObject(path);
                if (f != null) {
                    return f;
                }
            } catch (FileSystemException ignored) {
            }
        }
        return new NamedFile(path);
    }

    /** Called with the first path the page shows, and with each path given with page parameters. */
    protected void onInit(FileObject file, TypedMap params) {
        rootFiles.clear();
        rootFiles.add(file);
    }

    protected void openFolder(FileObject file, TypedMap params) {
        fileInfo = file;
        currentFile = file;
        path = file.getPath();
        currentPath = path;
        if (selectionMode) {
            setSelectionMode(false);
        }
        if (pathChangeListener != null) {
            pathChangeListener.onPathChanged(path, false, true);
        }
        setupHeader();
        updateForFile(file, params);
    }

    /** Lets a page fill the header above its list; the header stays hidden by default. */
    public void setupHeader() {
    }

    public View getHeaderView() {
        return headerView;
    }

    /** Prepares the page for file and loads its entries. */
    protected void updateForFile(FileObject file, TypedMap params) {
        onPrepare(file, params);
        loadContent(file, params);
    }

    protected void onPrepare(FileObject file, TypedMap params) {
    }

    /** Lists file off the main thread, then shows what passed the filter, sorted. */
    protected void loadContent(FileObject file, TypedMap params) {
        final int seq = ++loadSeq;
        setLoading(true);
        if (callbacks != null) {
            callbacks.onStart();
        }
        LOADER.execute(() -> {
            ListResult listed = new ListResult();
            String error = null;
            try {
                listed.files = listFiles(file, params);
            } catch (FileSystemException e) {
                error = e.getMessage();
            } catch (SecurityException e) {
                listed.restricted = true;
            }
            final List<FileObject> result = listed.files;
            final String message = error;
            handler.post(() -> {
                if (seq != loadSeq) {
                    return;
                }
                setLoading(false);
                onListLoaded(result);
                if (message != null) {
                    showErrorMessage(message);
                } else {
                    showEmptyHint(listed, result);
                }
                if (callbacks != null) {
                    callbacks.onComplete(this, result.isEmpty());
                }
            });
        });
    }

    /** The entries of file, filtered and sorted; runs off the main thread. */
    protected List<FileObject> listFiles(FileObject file, TypedMap params) throws FileSystemException {
        List<FileObject> files = new ArrayList<>(
                FileSystemManager.getInstance().listFiles(file, true, fileFilter != null ? fileFilter : FileObjectFilter.ACCEPT_ALL));
        // dot files and the hide list's entries show only with "show hidden files"
        PathFilter shown = new PathFilter(file.getPath(), 0);
        files.removeIf(f -> !shown.accept(f));
        if (comparator != null) {
            Collections.sort(files, comparator);
        }
        return files;
    }

    protected void onListLoaded(List<FileObject> files) {
        fileList = files;
        setItems(files);
        showContent();
        onContentLoaded();
    }

    /** The text the page shows when its list is empty: the plain one, unless a page knows better. */
    protected void showEmptyHint(ListResult result, List<FileObject> files) {
        showEmptyText(R.string.empty_tips);
    }

    public void showEmptyText(int resId) {
        if (emptyView instanceof TextView) {
            ((TextView) emptyView).setText(resId);
        }
    }

    /** Binds the entries shown again. */
    public void refreshList() {
        notifyDataChanged();
    }

    /** The page switches its layout to the view mode (see setViewMode). */
    public void onViewModeChanged(int viewMode) {
        setViewMode(viewMode);
    }

    protected void onContentLoaded() {
    }

    /**
     * Opens a folder in this page; an encrypted file is decrypted back to where it was; another file
     * is handed to the Callbacks' host by the item listener.
     */
    public void openItem(FileObject item) {
        if (item.isDirectory() || item.getFileType().isDirectory()) {
            browseTo(item);
        } else if (PathUtils2.isEncryptedFile(item.getPath()) && context instanceof Activity) {
            UploadTask.startDecrypt((Activity) context, Collections.singletonList(item),
                    (task, oldState, newState) -> handler.post(() -> reload(true)));
        } else if (context instanceof FileExplorerActivity) {
            ((FileExplorerActivity) context).openFile(item.getName(), item.getPath());
        }
    }

    public void refresh() {
        refresh(false);
    }

    public void refresh(boolean isOnResume) {
        if (fileInfo != null) {
            loadContent(fileInfo, null);
        } else if (path != null) {
            // a page given only its browse path (a group of the network page) loads it now
            browseTo(path);
        }
    }

    @Override
    public void onRefresh() {
        refresh(false);
    }

    public void reload() {
        refresh(false);
    }

    public void reload(boolean clear) {
        if (clear) {
            clearSelection();
        }
        refresh(false);
    }

    protected void addItems(List<FileObject> files) {
        items.addAll(files);
    }

    /** Appends entries to those shown. */
    public void addFiles(List<FileObject> files) {
        List<FileObject> items = new ArrayList<>(getItems());
        items.addAll(files);
        setItems(items);
    }

    /** Puts files in the page's sort order (the host's comparator). */
    protected void addHostFiles(List<FileObject> files, FileBrowserHost host) {
        Collections.sort(files, host);
    }

    public void refreshView() {
        notifyDataChanged();
    }

    /** The parent folder, or null at the top of the page's tree. */
    public FileObject getParentFile() {
        String parent = fileInfo == null ? null : PathUtils2.getParentPath(fileInfo.getPath());
        if (parent == null || rootFiles.contains(fileInfo)) {
            return null;
        }
        FileObject file = fileFor(parent);
        browseTo(file);
        return file;
    }

    /** Leaves selection mode, else goes back a level; false when there is none. */
    public boolean onBackPressed() {
        if (selectionMode) {
            setSelectionMode(false);
            return true;
        }
        return goBack() != null;
    }

    /** Back: the parent folder, or null at the top. */
    public FileObject goBack() {
        return getParentFile();
    }

    /** Up: the parent folder, or null at the top. */
    public FileObject goUp() {
        return getParentFile();
    }

    public boolean handleBackPressed() {
        return onBackPressed();
    }

    // ---- state ----

    public String getCurrentPath() {
        return fileInfo == null ? path : fileInfo.getPath();
    }

    public String getPath() {
        return getCurrentPath();
    }

    public String getBrowsePath() {
        return path;
    }

    public void setBrowsePath(String path) {
        this.path = path;
    }

    /** The path the page started at. */
    public String getRootPath() {
        return rootFiles.isEmpty() ? null : rootFiles.get(0).getPath();
    }

    public String getHomePath() {
        return getRootPath();
    }

    public String getPageUrl() {
        return getCurrentPath();
    }

    public FileObject getCurrentFolder() {
        return fileInfo;
    }

    /** The entry shown: a FileObject, or a page's own kind (an archive page's File entry). */
    public Object getCurrentFile() {
        return currentFile;
    }

    public List<FileObject> getSelectedFiles() {
        return getSelectedItems();
    }

    public List<FileObject> getSelection() {
        return getSelectedItems();
    }

    public int getFileCount() {
        return getDataCount();
    }

    public boolean isLoading() {
        return loading;
    }

    protected void setLoading(boolean loading) {
        this.loading = loading;
        if (swipeRefreshLayout != null && !loading) {
            swipeRefreshLayout.setRefreshing(false);
        }
    }

    public void setFileFilter(FileObjectFilter filter) {
        this.fileFilter = filter;
    }

    public FileBrowserHost getComparator() {
        return comparator;
    }

    public void setComparator(FileBrowserHost comparator) {
        this.comparator = comparator;
        List<FileObject> items = getItems();
        if (comparator != null && items != null && !items.isEmpty()) {
            List<FileObject> sorted = new ArrayList<>(items);
            Collections.sort(sorted, comparator);
            setItems(sorted);
        }
    }

    public void setPathChangeListener(PathChangeListener listener) {
        this.pathChangeListener = listener;
    }

    /** Grid (0..2) or list layout, as FeaturedGridViewWrapper.updateSpanCount takes it. */
    public void setViewMode(int mode) {
        viewMode = mode;
        updateSpanCount(mode);
    }

    public int getViewMode() {
        return viewMode;
    }

    /** Pages without selection stay out of selection mode. */
    protected boolean isSelectionEnabled() {
        return true;
    }

    @Override
    public void setSelectionMode(boolean selectionMode) {
        super.setSelectionMode(selectionMode && isSelectionEnabled());
    }

    public void onColumnsChanged(int columns) {
        layoutManager.setSpanCount(columns);
        notifyDataChanged();
    }

    public void setEditable(boolean editable) {
        this.editable = editable;
    }

    public void updateSelectState(boolean invalid) {
        if (!invalid) {
            exitSelection();
        }
    }

    public void exitSelection() {
        setSelectionMode(false);
    }

    public void exitSelectionMode() {
        exitSelection();
    }

    public boolean isEmptyViewShown() {
        return emptyLayout != null && emptyLayout.getVisibility() == View.VISIBLE;
    }

    public View getView() {
        return rootView;
    }

    public View getContentView() {
        return rootView;
    }

    public View getContainerView() {
        return rootView;
    }

    public View getAnalysisHeaderView() {
        return headerView;
    }

    public void onHeaderHidden() {
    }

    public void setToolbarVisibility(int visibility) {
        if (footerView != null) {
            footerView.setVisibility(visibility);
        }
    }

    public void setRefreshColor(int color) {
        if (swipeRefreshLayout != null) {
            swipeRefreshLayout.setColorSchemeColors(color);
        }
    }

    public void setTitleColor(int color) {
        if (titleView != null) {
            titleView.setTextColor(color);
        }
    }

    public String getTitleWithCount(String title, Object count) {
        return title + " (" + count + ")";
    }

    public TextView getTitleView() {
        return titleView;
    }

    public void resetState() {
        clearSelection();
        setItems(new ArrayList<>());
    }

    // ---- life cycle, told by the host ----

    public void onResume() {
        if (!firstShown) {
            firstShown = true;
            onFirstShow();
        }
    }

    protected void onFirstShow() {
    }

    public void onPause() {
    }

    public void onStart() {
    }

    public void onStop() {
    }

    public void onConfigurationChanged(Configuration newConfig) {
        updateSpanCount(viewMode);
    }

    public void onVisibilityChanged(boolean show) {
    }

    /** The page was taken off its window. */
    public void onDetach() {
    }

    public void onDestroy() {
        loadSeq++;
        closed = true;
    }

    /** The page was destroyed. */
    public boolean isClosed() {
        return closed;
    }

    public void destroy() {
        releaseConnectionListener();
        onDestroy();
    }

    /**
     * A page of network paths (a server list, a server's folder) loads again when its path changes;
     * any folder when what it holds changed (folder/*, as a rename tells it).
     */
    protected final ConnectionManager.ConnectionListener connectionListener = changed -> {
        String shown = getCurrentPath();
        if (shown != null && (!PathUtils2.isLocalPath(shown) && shown.equals(changed)
                || changed.equals(shown.endsWith("/") ? shown + "*" : shown + "/*"))) {
            handler.post(this::reload);
        }
    };

    protected void releaseConnectionListener() {
        ConnectionManager.getInstance().removeListener(connectionListener);
    }

    /** A page that scans the network shows whether a scan runs; other pages have nothing to show. */
    public void setScanning(boolean start) {
    }

    /** The text an empty page shows; null shows none. */
    public void setEmptyText(CharSequence text) {
        if (emptyView instanceof TextView) {
            ((TextView) emptyView).setText(text);
        }
    }

    // ---- items ----

    public FileObject getItem(int position) {
        return getItemAt(position);
    }

    /** Lets a page add to the binding of an item. */
    protected void onBindHolder(BaseViewHolder holder, int position) {
    }

    /** Called when an item of the detail (list) layout is bound, after the common fields. */
    protected void onBindDetailItem(BaseViewHolder holder, int position) {
    }

    @Override
    protected void onItemClick(BaseViewHolder holder, View itemView, int position) {
        onItemViewClick(holder, itemView, position);
    }

    /** A tap on an item: toggles it in selection mode, else tells the item click listener. */
    protected void onItemViewClick(BaseViewHolder holder, View v, int position) {
        if (selectionMode) {
            onItemSelected(holder, position, !isSelected(position));
            return;
        }
        super.onItemClick(holder, v, position);
    }

    /** In selection mode, the item tapped is to be picked (isSelected) or dropped. */
    protected void onItemSelected(BaseViewHolder holder, int position, boolean isSelected) {
        super.onItemClick(holder, holder.itemView, position);
    }

    /** A list row: icon, name and, below it, size or item count and date. */
    public static class DetailItemViewHolder extends BaseViewHolder {
        public TextView infoView;

        public DetailItemViewHolder(View itemView) {
            super(itemView);
            rootView = itemView;
            iconView = itemView.findViewById(R.id.item_icon);
            titleView = itemView.findViewById(R.id.item_name);
            infoView = itemView.findViewById(R.id.item_info);
            checkBox = itemView.findViewById(R.id.item_check);
        }
    }

    /** Binds a FileObject to a list row. */
    protected class FileItemBinder implements ItemViewBinder {

        @Override
        public View createItemView() {
            return ThemedLayoutInflater.from(context).inflate(getItemLayoutId(), recyclerView, false);
        }

        @Override
        public BaseViewHolder createViewHolder(View itemView) {
            return new DetailItemViewHolder(itemView);
        }

        @Override
        public void bindItem(BaseViewHolder holder, int position) {
            FileObject file = getItemAt(position);
            DetailItemViewHolder h = (DetailItemViewHolder) holder;
            h.titleView.setText(file.getName());
            boolean dir = file.isDirectory() || file.getFileType().isDirectory();
            IconLoader.loadIcon(file, h.iconView);
            h.infoView.setText(dir ? "" : FileUtils.formatSize(file.length()));
            h.checkBox.setVisibility(selectionMode ? View.VISIBLE : View.GONE);
            h.checkBox.setChecked(isSelected(position));
            onBindDetailItem(holder, position);
        }
    }
}
