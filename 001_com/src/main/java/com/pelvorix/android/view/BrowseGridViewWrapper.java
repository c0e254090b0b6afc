/*
 * Shows a folder-browsing grid whose behavior is handed to a ViewModeHandler chosen by an integer
 * mode: 1, 2 and 5 build DeleteSelectionMode, PicModeHandler and SearchModeHandler, and any other
 * value throws. The constructor sets up the title view, address bar, refresh color and hidden-file
 * filter. It then applies a positive mode stored in the current FileSelection, or else the mode
 * argument. Clicks, long clicks, selection changes, back presses, item binding and the empty view
 * go to the handler first and fall back to the base wrapper. Opening a folder rebuilds the
 * breadcrumb address bar and records the folder, so saveSelection can store it together with the
 * mode.
 */
package com.pelvorix.android.view;

import com.pelvorix.android.pop.R;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.pelvorix.android.pop.app.filetransfer.utils.BreadcrumbHelper;
import com.pelvorix.android.pop.esclasses.ESHorizontalScrollView;
import com.pelvorix.android.ui.addressbar.AddressBarStyle;
import com.pelvorix.android.ui.addressbar.AdvancedAddressBar;
import com.pelvorix.android.ui.autobackup.activity.FileSelection;
import com.pelvorix.android.ui.autobackup.activity.SelectionSaver;
import com.pelvorix.android.ui.drag.DragInfo;
import com.pelvorix.android.ui.theme.ThemeManager;
import com.pelvorix.android.ui.view.ToastUtils;
import com.pelvorix.android.util.PathUtils2;
import com.pelvorix.android.util.TypedMap;
import com.pelvorix.fs.FileObjectFilter;
import com.pelvorix.fs.FileObject;

import app.core.DefaultSortConfig;
import app.core.DeleteSelectionMode;
import app.core.DensityUtils;
import app.core.FileBrowserHost;
import app.core.PicModeHandler;
import app.core.SearchModeHandler;
import app.core.ViewModeHandler;

import java.util.ArrayList;
import java.util.List;

public class BrowseGridViewWrapper extends FileGridViewWrapper
        implements FeaturedGridViewWrapper.SelectionListener<FileObject>,
        FeaturedGridViewWrapper.ItemClickListener, FeaturedGridViewWrapper.ItemLongClickListener,
        TitleTextProvider, SelectionSaver {
    private final TextView titleView;
    private AdvancedAddressBar addressBar;
    private ESHorizontalScrollView scrollView;
    private ViewModeHandler modeHandler;
    /**
     * The item click listener the base wrapper had before this class registered itself;
     * onItemClick falls back to it when the handler does not consume the click.
     */
    private final ItemClickListener parentListener;
    /**
     * The last folder opened without being refused; saveSelection copies it into the
     * FileSelection.
     */
    private FileObject currentFolder;
    /**
     * The current mode number, written by setMode and copied out by saveSelection.
     */
    private int mode;

    public BrowseGridViewWrapper(Context context, int currentMode) {
        super(context, createSortConfig(), null);

        this.mode = currentMode;
        scrollView = (ESHorizontalScrollView) findView(androidx.preference.R.id.scrollView);

        titleView = (TextView) findView(R.id.title);
        // The lambda reads modeHandler only when the title is clicked, so it uses the handler that
        // setMode assigns later in the constructor.
        titleView.setOnClickListener(v -> modeHandler.onTitleClick());

        initAddressBar();

        setRefreshColor(ContextCompat.getColor(getContext(), R.color.refresh_color_1));

        setFileFilter(createHiddenFileFilter());

        // A positive chooseMode in the current FileSelection overrides currentMode, and it is
        // reset to 0 so the stored mode is applied once; with no selection or a zero value,
        // currentMode is used.
        FileSelection lastSelection = FileSelection.getCurrent();
        int lastMode = 0;
        if (lastSelection != null && (lastMode = lastSelection.chooseMode) > 0) {
            setMode(lastMode);
            lastSelection.chooseMode = 0;
        } else {
            setMode(currentMode);
        }

        // This must run before setItemClickListener(this); otherwise parentListener would be this
        // object and onItemClick would call itself without end.
        parentListener = getItemClickListener();

        setSelectionListener(this);
        setItemClickListener(this);
        setItemLongClickListener(this);
    }

    /**
     * Sort config shared with ImageCategoryGridViewWrapper; it lists folders ahead of files.
     */
    static FileBrowserHost createSortConfig() {
        FileBrowserHost sortConfig = new DefaultSortConfig(true);
        sortConfig.setFoldersFirst(true);
        return sortConfig;
    }

    /**
     * Filter shared with ImageCategoryGridViewWrapper that drops entries whose file type is hidden
     * or whose name starts with a dot, so ".cache" is rejected and "cache" passes.
     */
    static FileObjectFilter createHiddenFileFilter() {
        return new FileObjectFilter() {
            @Override
            public boolean accept(FileObject fileInfo2) {
                if (fileInfo2.getFileType().isHidden()) {
                    return false;
                }
                String name = fileInfo2.getName();
                return !name.startsWith(".");
            }
        };
    }

    /**
     * Styles the breadcrumb bar with fixed light-theme drawables and colors; addressBar is
     * assigned here, so this must run before showAddressPath uses it.
     */
    private void initAddressBar() {
        addressBar = (AdvancedAddressBar) findView(R.id.addressbar);
        AddressBarStyle.AddressBarDrawables drawables = new AddressBarStyle.AddressBarDrawables();
        drawables.background = getContext().getResources().getDrawable(R.color.grey_f);
        drawables.homeBackground = getContext().getResources().getDrawable(R.drawable.common_folder_color);
        drawables.textColorRes = R.color.expl_text_color;
        drawables.isDarkMode = false;
        drawables.gravity = 0;
        drawables.arrowDrawable = getContext().getResources().getDrawable(R.drawable.addressbar_arrow_green);
        addressBar.setDrawableRes(drawables);
    }

    /**
     * Replaces the handler and has it load items and refresh its action button; any mode other
     * than 1, 2 or 5 throws IllegalArgumentException, including during construction.
     */
    private void setMode(int mode) {
        this.mode = mode;

        switch (mode) {
            case 1:
                modeHandler = new DeleteSelectionMode(this);
                modeHandler.loadItems();
                modeHandler.updateActionButton();
                break;
            case 2:
                modeHandler = new PicModeHandler(this);
                modeHandler.loadItems();
                modeHandler.updateActionButton();
                break;
            case 5:
                modeHandler = new SearchModeHandler(this);
                modeHandler.loadItems();
                modeHandler.updateActionButton();
                break;
            default:
                throw new IllegalArgumentException("wrong mode=" + mode);
        }
    }

    /**
     * Rebuilds the breadcrumbs for path; BreadcrumbHelper fills paths with the real paths and
     * displayPaths with their labels, so the two lists match index by index.
     */
    private void showAddressPath(String path) {
        addressBar.setIsBroadMode(true);

        ArrayList<String> paths = new ArrayList<String>();
        ArrayList<String> displayPaths = new ArrayList<String>();
        BreadcrumbHelper.buildPaths(getContext(), path, paths, displayPaths);

        // Posted so the scroll runs after the new crumbs have been laid out.
        scrollView.post(new Runnable() {
            @Override
            public void run() {
                // 滚动到最后一项
                scrollView.fullScroll(View.FOCUS_RIGHT);
            }
        });

        addressBar.setOnAddressBarClickListener(new AdvancedAddressBar.OnAddressBarClickListener() {
            @Override
            public void onAddressBarClick(View view, int clickPos, int size) {
                // Any selection is cleared and selection mode left before the grid can move to
                // another folder.
                if (isSelectionMode()) {
                    clearSelection();
                    setSelectionMode(false);
                }
                // The last crumb is the folder already shown, so only earlier crumbs navigate:
                // with 3 crumbs, positions 0 and 1 browse and position 2 does nothing.
                if (clickPos < size - 1) {
                    browseTo(paths.get(clickPos));
                }
            }
        });

        String[] pathArray = displayPaths.toArray(new String[displayPaths.size()]);
        addressBar.setDisplayPaths(pathArray);
    }

    /**
     * Back is consumed only when the handler reports that it handled it; with no handler the
     * method returns false.
     */
    @Override
    public boolean onBackPressed() {
        if (modeHandler != null) {
            return modeHandler.onBackPressed();
        }
        return false;
    }

    @Override
    public void setupHeader() {

    }

    /**
     * The handler is asked first, and if it returns false the listener the base wrapper had
     * originally handles the click.
     */
    @Override
    public void onItemClick(RecyclerView parent, View view, int position) {
        if (modeHandler.onItemClick(parent, view, position)) {
            return;
        }

        parentListener.onItemClick(parent, view, position);
    }

    /**
     * In selection mode a tap flips the checkbox and the selection and keeps dragItems in step: a
     * selected item gets a snapshot stored under its key and the pressed color, and a deselected
     * one is removed and gets the normal list background. Outside selection mode the tap is passed
     * to itemClickListener.
     */
    @Override
    protected void onItemViewClick(BaseViewHolder holder, View v, int position) {
        if (null != modeHandler && modeHandler.shouldInterceptHolder(holder, position)) {
            return;
        }
        if (selectionMode) {
            boolean b = holder.checkBox.isChecked();
            holder.checkBox.setChecked(!b);
            toggleSelection(position);
            if (isSelected(position)) {
                DragInfo dragItem = new DragInfo();
                dragItem.setSnapshot(DensityUtils.snapshot(holder.rootView));
                dragItems.put(getItemKey(position), dragItem);
                holder.rootView.setBackgroundColor(
                        ThemeManager.getInstance().getColor(R.color.selected_pressed));
            } else {
                dragItems.remove(getItemKey(position));
                holder.rootView.setBackgroundDrawable(
                        ThemeManager.getInstance().getDrawable(R.drawable.select_list_item));
            }
        } else {
            if (itemClickListener != null) {
                itemClickListener.onItemClick(recyclerView, holder.itemView, position);
            }
        }
    }

    /**
     * Special paths are refused with a toast, leaving the breadcrumbs and currentFolder unchanged;
     * otherwise the base opens the folder first, then the breadcrumbs and currentFolder are
     * updated.
     */
    @Override
    protected void openFolder(FileObject file, TypedMap extra) {
        if (file != null && PathUtils2.isSpecialPath(file.getPath())) {
            ToastUtils.show(R.string.message_not_support_action);
            return;
        }
        super.openFolder(file, extra);
        showAddressPath(file.getPath());
        currentFolder = file;
    }

    @Override
    public boolean onItemLongClick(RecyclerView parent, View view, int position, boolean isSlide,
                                   boolean isIncrease) {
        if (modeHandler != null) {
            return modeHandler.onItemLongClick(parent, view, position, isSlide, isIncrease);
        }
        return false;
    }

    /**
     * The handler stores its own selection first, then the mode and current folder are added.
     */
    @Override
    public void saveSelection(@NonNull FileSelection selection) {
        modeHandler.saveSelection(selection);
        selection.chooseMode = mode;
        selection.folder = currentFolder;
    }

    public void setAddressBarVisible(boolean visible) {
        addressBar.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /**
     * State is cleared and the content view is shown before the new handler is built, so its
     * loadItems starts from a reset wrapper.
     */
    public void switchMode(int mode) {
        resetState();
        showContent();
        setMode(mode);
    }

    /**
     * The handler reapplies its selection only after the base has taken the new list.
     */
    @Override
    public void setItems(List<FileObject> items) {
        super.setItems(items);
        if (modeHandler != null) {
            modeHandler.restoreSelection(items);
        }
    }

    @Override
    public TextView getTitleView() {
        return titleView;
    }

    /**
     * Each change reaches the handler, and then its action button is refreshed to match the new
     * selection.
     */
    @Override
    public void onSelectionChanged(List<FileObject> selection) {
        if (modeHandler != null) {
            modeHandler.onSelectionChanged(selection);
            modeHandler.updateActionButton();
        }
    }

    /**
     * The handler mirrors the new flag and refreshes its action button after the base switches
     * mode.
     */
    @Override
    public void setSelectionMode(boolean selectionMode) {
        super.setSelectionMode(selectionMode);
        modeHandler.setSelectionMode(selectionMode);
        modeHandler.updateActionButton();
    }

    @Override
    protected void onBindDetailItem(BaseViewHolder holder, int position) {
        if (modeHandler != null && holder instanceof DetailItemViewHolder) {
            modeHandler.bindDetailItem((DetailItemViewHolder) holder, position);
        }
    }

    /**
     * The handler sets the empty view's text before the base shows it.
     */
    @Override
    protected void showEmptyView() {
        if (modeHandler != null) {
            modeHandler.applyTitle((TextView) emptyView);
        }
        super.showEmptyView();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_recyclerview_browse;
    }
}
